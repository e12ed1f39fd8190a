/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of after the sale: order history, refunds, local and online orders, member links (issue 17),
 * answered from the state seeded by shop.json and from what they are sent.
 */
package shopserver;

class AfterSaleApi {

    AfterSaleApi(ShopServer server) {
    }
}
