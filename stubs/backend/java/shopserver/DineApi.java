/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of dine-in: tables, carts, kitchen transfer, dine checkout, take-out and QR orders (issue 16),
 * answered from the state seeded by shop.json and from what they are sent.
 */
package shopserver;

class DineApi {

    DineApi(ShopServer server) {
    }
}
