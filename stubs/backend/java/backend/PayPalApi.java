// Stands in for PayPal (api-m.sandbox.paypal.com) as IPayPalController declares it: a payment
// service, so a plain stand-in that never pays. Tokens are issued for a Basic client
// authorization, no PayPal account is ever linked (userinfo refuses), orders stay CREATED and
// their capture is refused as not approved.
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.map;
import static backend.BackendServer.notFound;

import backend.BackendServer.Req;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

final class PayPalApi {
    private final State state;
    private final Map<String, Map<String, Object>> orders = new HashMap<>();

    PayPalApi(State state) {
        this.state = state;
    }

    MockResponse handle(Req req) throws Exception {
        synchronized (state) {
            if (req.is("POST", "v1/oauth2/token")) {
                String auth = req.header("Authorization");
                if (auth == null || !auth.startsWith("Basic ")) return json(401, map("error", "invalid_client"));
                return json(200, map("access_token", "pp-" + state.secret(), "token_type", "Bearer", "expires_in", 32400, "scope", "openid"));
            }
            if (req.is("GET", "v1/identity/oauth2/userinfo")) {
                return json(401, map("error", "invalid_token", "error_description", "No PayPal account is linked"));
            }
            if (req.is("POST", "v2/checkout/orders")) {
                String id = state.nextId("ORDER");
                Map<String, Object> order = map("id", id, "status", "CREATED", "intent", req.jsonBody().get("intent"),
                        "purchase_units", req.jsonBody().get("purchase_units"),
                        "links", List.of(map("href", state.baseUrl + "api-m.sandbox.paypal.com/v2/checkout/orders/" + id, "rel", "self", "method", "GET")));
                orders.put(id, order);
                return json(201, BackendServer.clean(order));
            }
            Map<String, Object> order = orders.get(req.seg(2));
            if (order == null) return notFound();
            if (req.is("GET", "v2/checkout/orders/*")) return json(200, BackendServer.clean(order));
            if (req.is("POST", "v2/checkout/orders/*/capture")) {
                return json(422, map("name", "UNPROCESSABLE_ENTITY", "details", List.of(map("issue", "ORDER_NOT_APPROVED"))));
            }
            return notFound();
        }
    }
}
