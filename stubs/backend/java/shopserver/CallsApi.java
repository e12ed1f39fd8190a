/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of the manager machine and customer-service calls (issue 21),
 * answered from the state seeded by shop.json and from what they are sent.
 */
package shopserver;

class CallsApi {

    CallsApi(ShopServer server) {
    }
}
