/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of retail selling: orders, payments, vouchers and members at checkout (issue 15),
 * answered from the state seeded by shop.json and from what they are sent.
 */
package shopserver;

class RetailApi {

    RetailApi(ShopServer server) {
    }
}
