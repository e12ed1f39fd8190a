/*
 * Part of the shop-server stand-in (see ShopServer): the endpoints of members: lists, edits, reviews, levels, tags, vouchers and messages (issue 18),
 * answered from the state seeded by shop.json and from what they are sent.
 */
package shopserver;

class MemberApi {

    MemberApi(ShopServer server) {
    }
}
