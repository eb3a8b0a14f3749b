// Stands in for the GraphQL endpoint of the app's own backend (POST graphql on api.company.example):
// graphql-java over backend/schema.graphqls, resolvers computed from the in-memory state. The
// caller is the owner of the bearer token; "following" and the like are relative to it.
package backend;

import static backend.BackendServer.json;
import static backend.BackendServer.map;
import static backend.BackendServer.unauthorized;

import backend.BackendServer.Req;
import backend.State.Account;
import backend.State.Session;

import graphql.ExecutionInput;
import graphql.ExecutionResult;
import graphql.GraphQL;
import graphql.GraphQLContext;
import graphql.execution.CoercedVariables;
import graphql.language.IntValue;
import graphql.language.StringValue;
import graphql.language.Value;
import graphql.schema.Coercing;
import graphql.schema.CoercingParseLiteralException;
import graphql.schema.CoercingParseValueException;
import graphql.schema.DataFetcher;
import graphql.schema.DataFetchingEnvironment;
import graphql.schema.GraphQLScalarType;
import graphql.schema.idl.RuntimeWiring;
import graphql.schema.idl.SchemaGenerator;
import graphql.schema.idl.SchemaParser;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import okhttp3.mockwebserver.MockResponse;

/**
 * Serves GraphQL requests from the schema read off the classpath at backend/schema.graphqls, with
 * every Query and Mutation field wired to a resolver that reads or changes the shared State, each
 * wrapped by f so that it runs while holding the state lock. handle looks up the caller from the
 * bearer token, answers unauthorized when there is none, and otherwise runs the query with the
 * caller's username in the GraphQL context, where caller(e) reads it back. User lists pass through
 * viewFor, so each user is seen relative to the caller, and are paged by State.page with the
 * pageRequest argument. The Long scalar takes numbers, numeric strings and int or string literals.
 */
final class GraphQLApi {
    private final State state;
    private final GraphQL graphQL;

    GraphQLApi(State state) {
        this.state = state;
        String sdl;
        try (InputStream in = GraphQLApi.class.getResourceAsStream("/backend/schema.graphqls")) {
            sdl = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("backend/schema.graphqls not readable", e);
        }
        RuntimeWiring wiring = RuntimeWiring.newRuntimeWiring()
                .scalar(LONG)
                .type("Query", t -> t
                        .dataFetcher("getLiveFollowed", f(e -> page(liveFollowed(e), e), this))
                        .dataFetcher("getLiveFollowedTimestamp", f(e -> views(newer(liveFollowed(e), e), e), this))
                        .dataFetcher("getTopSpots", f(e -> page(topSpots(), e), this))
                        .dataFetcher("getTopSpotsTimestamp", f(e -> views(newer(topSpots(), e), e), this))
                        .dataFetcher("getNearBy", f(e -> page(nearBy(e), e), this))
                        .dataFetcher("getLocalStreams", f(e -> page(filter(state.liveAccounts(),
                                a -> ((String) e.getArgument("countryCode")).equalsIgnoreCase(a.streamCountryCode)), e), this))
                        .dataFetcher("getAllActiveCountries", f(e -> State.page(activeCountries(), e.getArgument("pageRequest")), this))
                        .dataFetcher("loops", f(e -> page(loops(), e), this))
                        .dataFetcher("getUser", f(e -> viewFor(state.accounts.get((String) e.getArgument("username")), e), this))
                        .dataFetcher("getUsersByUsernames", f(this::usersByUsernames, this))
                        .dataFetcher("searchUsers", f(e -> page(search(e.getArgument("searchString")), e), this))
                        .dataFetcher("getLiveUserListeners", f(this::liveUserListeners, this))
                        .dataFetcher("getAllFollowed", f(e -> followList(e, state.followingOf(e.getArgument("username"))), this))
                        .dataFetcher("getAllFollowers", f(e -> followList(e, state.followersOf(e.getArgument("username"))), this))
                        .dataFetcher("getAllFollowingsCount", f(e -> known(e) ? state.followingOf(e.getArgument("username")).size() : null, this))
                        .dataFetcher("getAllFollowersCount", f(e -> known(e) ? state.followersOf(e.getArgument("username")).size() : null, this))
                        .dataFetcher("getLiveMinutes", f(e -> known(e) ? state.liveMinutes(e.getArgument("username")) : null, this))
                        .dataFetcher("protocols", f(this::protocols, this))
                        .dataFetcher("pastStreams", f(this::pastStreams, this)))
                .type("Mutation", t -> t
                        .dataFetcher("updateUser", f(this::updateUser, this))
                        .dataFetcher("changePlayback", f(e -> {
                            state.changePlayback(caller(e), e.getArgument("input"));
                            return viewFor(caller(e), e);
                        }, this))
                        .dataFetcher("updateLocation", f(e -> {
                            caller(e).loc = new double[]{((Number) e.getArgument("longitude")).doubleValue(), ((Number) e.getArgument("latitude")).doubleValue()};
                            return viewFor(caller(e), e);
                        }, this)))
                .build();
        graphQL = GraphQL.newGraphQL(new SchemaGenerator().makeExecutableSchema(new SchemaParser().parse(sdl), wiring)).build();
    }

    MockResponse handle(Req req) throws Exception {
        Account caller;
        synchronized (state) {
            caller = state.caller(req.bearer());
        }
        if (caller == null) return unauthorized();
        Map<String, Object> body = req.jsonBody();
        @SuppressWarnings("unchecked")
        Map<String, Object> variables = body.get("variables") instanceof Map ? (Map<String, Object>) body.get("variables") : Map.of();
        ExecutionInput input = ExecutionInput.newExecutionInput()
                .query(String.valueOf(body.get("query")))
                .operationName((String) body.get("operationName"))
                .variables(variables)
                .graphQLContext(b -> b.of("caller", caller.username))
                .build();
        ExecutionResult result = graphQL.execute(input);
        return json(200, BackendServer.clean(result.toSpecification()));
    }

    // ==== RESOLVERS ====

    /** Resolvers run under the state lock. */
    private static DataFetcher<Object> f(DataFetcher<Object> fetcher, GraphQLApi api) {
        return env -> {
            synchronized (api.state) {
                return fetcher.get(env);
            }
        };
    }

    private Account caller(DataFetchingEnvironment e) {
        GraphQLContext context = e.getGraphQlContext();
        return state.accounts.get((String) context.get("caller"));
    }

    private boolean known(DataFetchingEnvironment e) {
        return state.accounts.containsKey((String) e.getArgument("username"));
    }

    /** A user as seen by the caller of the request. */
    private Map<String, Object> viewFor(Account a, DataFetchingEnvironment e) {
        return a == null ? null : state.userView(a, caller(e));
    }

    private List<Object> views(List<Account> accounts, DataFetchingEnvironment e) {
        List<Object> out = new ArrayList<>();
        for (Account a : accounts) out.add(viewFor(a, e));
        return out;
    }

    private Map<String, Object> page(List<Account> accounts, DataFetchingEnvironment e) {
        return State.page(views(accounts, e), e.getArgument("pageRequest"));
    }

    private static List<Account> filter(List<Account> accounts, Predicate<Account> keep) {
        List<Account> out = new ArrayList<>();
        for (Account a : accounts) if (keep.test(a)) out.add(a);
        return out;
    }

    private List<Account> liveFollowed(DataFetchingEnvironment e) {
        Set<String> followed = new LinkedHashSet<>(state.followingOf(caller(e).username));
        return filter(state.liveAccounts(), a -> followed.contains(a.username));
    }

    /** The first "limit" streams started after "timestamp" (epoch ms). */
    private List<Account> newer(List<Account> accounts, DataFetchingEnvironment e) {
        long after = ((Number) e.getArgument("timestamp")).longValue();
        List<Account> out = filter(accounts, a -> a.streamStartedMs > after);
        int limit = ((Number) e.getArgument("limit")).intValue();
        return out.size() > limit ? out.subList(0, Math.max(0, limit)) : out;
    }

    /** Live streams, most listeners first. */
    private List<Account> topSpots() {
        List<Account> out = state.liveAccounts();
        out.sort((x, y) -> Integer.compare(y.listeners.size(), x.listeners.size()));
        return out;
    }

    private List<Account> nearBy(DataFetchingEnvironment e) {
        double lat = ((Number) e.getArgument("latitude")).doubleValue();
        double lng = ((Number) e.getArgument("longitude")).doubleValue();
        double km = ((Number) e.getArgument("distanceInKm")).doubleValue();
        List<Account> out = filter(state.liveAccounts(), a -> a.loc != null && distanceKm(lat, lng, a.loc[1], a.loc[0]) <= km);
        out.sort((x, y) -> Double.compare(distanceKm(lat, lng, x.loc[1], x.loc[0]), distanceKm(lat, lng, y.loc[1], y.loc[0])));
        return out;
    }

    private static double distanceKm(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371.0 * Math.asin(Math.sqrt(h));
    }

    private List<String> activeCountries() {
        Set<String> countries = new LinkedHashSet<>();
        for (Account a : state.liveAccounts()) if (a.streamCountryCode != null) countries.add(a.streamCountryCode);
        return new ArrayList<>(countries);
    }

    /** Accounts with a running loop, newest loop first. */
    private List<Account> loops() {
        List<Account> out = filter(new ArrayList<>(state.accounts.values()), state::hasLoop);
        out.sort((x, y) -> Long.compare(y.playdListStartedMs, x.playdListStartedMs));
        return out;
    }

    private List<Account> search(String text) {
        String needle = text == null ? "" : text.trim().toLowerCase(Locale.ROOT);
        return filter(new ArrayList<>(state.accounts.values()), a -> !needle.isEmpty()
                && (a.username.toLowerCase(Locale.ROOT).contains(needle) || a.displayName.toLowerCase(Locale.ROOT).contains(needle)));
    }

    private Object usersByUsernames(DataFetchingEnvironment e) {
        List<Account> out = new ArrayList<>();
        List<String> usernames = e.getArgument("usernames");
        for (String username : usernames) {
            Account a = username == null ? null : state.accounts.get(username);
            if (a != null) out.add(a);
        }
        return views(out, e);
    }

    private Object liveUserListeners(DataFetchingEnvironment e) {
        Account streamer = state.accounts.get((String) e.getArgument("liveUsername"));
        if (streamer == null) return null;
        List<Account> listeners = new ArrayList<>();
        for (String username : streamer.listeners) listeners.add(state.accounts.get(username));
        List<String> following = new ArrayList<>();
        String me = caller(e).username;
        for (Account a : listeners) if (state.follows(me, a.username)) following.add(a.username);
        return map("all", page(listeners, e), "following", following, "size", listeners.size());
    }

    /** One page of users plus which of them follow the caller, are followed by it, or neither. */
    private Object followList(DataFetchingEnvironment e, List<String> usernames) {
        if (!known(e)) return null;
        String me = caller(e).username;
        List<Account> accounts = new ArrayList<>();
        for (String username : usernames) accounts.add(state.accounts.get(username));
        Map<String, Object> page = page(accounts, e);
        List<String> followers = new ArrayList<>(), following = new ArrayList<>(), others = new ArrayList<>();
        String meOnPage = null;
        for (Object o : (List<?>) page.get("content")) {
            String username = (String) ((Map<?, ?>) o).get("username");
            if (username.equals(me)) {
                meOnPage = me;
                continue;
            }
            boolean iFollow = state.follows(me, username), followsMe = state.follows(username, me);
            if (iFollow) following.add(username);
            if (followsMe) followers.add(username);
            if (!iFollow && !followsMe) others.add(username);
        }
        return map("all", page, "followers", followers, "following", following, "me", meOnPage, "others", others, "size", usernames.size());
    }

    private Object protocols(DataFetchingEnvironment e) {
        if (!known(e)) return null;
        List<Object> out = new ArrayList<>();
        for (Session s : state.sessions.values()) {
            if (s.username.equals(e.getArgument("username"))) {
                out.add(map("streamId", s.streamId, "spotName", s.streamName, "spotStartedTimestamp", s.startedMs, "events", s.events));
            }
        }
        return out;
    }

    private Object pastStreams(DataFetchingEnvironment e) {
        Account a = state.accounts.get((String) e.getArgument("username"));
        if (a == null) return null;
        List<Object> out = new ArrayList<>();
        for (Session s : state.sessions.values()) {
            if (!s.username.equals(a.username) || s.endedMs == 0) continue;
            out.add(map("creationDate", State.ts(s.startedMs), "following", state.follows(caller(e).username, a.username), "id", s.streamId,
                    "past", true, "playback", s.lastPlayback, "principalImage", State.pictureView(State.principal(a)), "username", a.username));
        }
        return out;
    }

    private Object updateUser(DataFetchingEnvironment e) {
        Account a = caller(e);
        Map<String, Object> input = e.getArgument("input");
        // GraphQLUserUpdateInput sends empty fields as null: null means cleared
        a.biography = input.get("biography") == null ? "" : (String) input.get("biography");
        a.displayName = input.get("displayName") == null ? a.username : (String) input.get("displayName");
        a.userSubtext = input.get("userSubtext") == null ? "" : (String) input.get("userSubtext");
        return viewFor(a, e);
    }

    // ==== SCALAR Long (epoch milliseconds and counts) ====

    private static final GraphQLScalarType LONG = GraphQLScalarType.newScalar()
            .name("Long")
            .coercing(new Coercing<Long, Long>() {
                @Override
                public Long serialize(Object value, GraphQLContext context, Locale locale) {
                    return ((Number) value).longValue();
                }

                @Override
                public Long parseValue(Object input, GraphQLContext context, Locale locale) {
                    if (input instanceof Number) return ((Number) input).longValue();
                    try {
                        return Long.parseLong(String.valueOf(input));
                    } catch (NumberFormatException e) {
                        throw new CoercingParseValueException("Not a Long: " + input);
                    }
                }

                @Override
                public Long parseLiteral(Value<?> input, CoercedVariables variables, GraphQLContext context, Locale locale) {
                    if (input instanceof IntValue) return ((IntValue) input).getValue().longValue();
                    if (input instanceof StringValue) return Long.parseLong(((StringValue) input).getValue());
                    throw new CoercingParseLiteralException("Not a Long literal");
                }
            })
            .build();
}
