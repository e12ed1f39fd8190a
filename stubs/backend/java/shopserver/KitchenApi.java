/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of the kitchen, printers, weighing and store files (issue 19),
 * answered from the state seeded by shop.json and from what they are sent.
 */
package shopserver;

class KitchenApi {

    KitchenApi(ShopServer server) {
    }
}
