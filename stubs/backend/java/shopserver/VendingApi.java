/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of the vending kiosk (issue 20),
 * answered from the state seeded by shop.json and from what they are sent.
 */
package shopserver;

class VendingApi {

    VendingApi(ShopServer server) {
    }
}
