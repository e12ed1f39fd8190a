/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of the back office: stores, POS terminals, shifts, data update, checkers and version check (issue 14),
 * answered from the state seeded by shop.json and from what they are sent.
 */
package shopserver;

class OfficeApi {

    OfficeApi(ShopServer server) {
    }
}
