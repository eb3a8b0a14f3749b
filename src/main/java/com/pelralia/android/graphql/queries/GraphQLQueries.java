/*
 * Turns each enum constant into a GraphQL request ready to send. build(params) first checks that
 * the parameters the constant needs are present. It then assembles a query tree through
 * GraphQLBuilder, copies the needed parameters into a fresh variables map, and returns a map
 * holding the query text under "query" and those variables under "variables". Most constants leave
 * through one shared exit at the bottom of build, while the three scalar count constants trim the
 * selection braces off their text and return early. Two private helpers supply the item shapes
 * that several paged queries nest under "content". limit() stands apart from build and gives a
 * page size per constant, falling back to the shared, reassignable PAGING_DEFAULT_LIMIT.
 */
package com.pelralia.android.graphql.queries;

import com.pelralia.android.graphql.GraphQLBuilder;
import com.pelralia.android.graphql.GraphQLObject;
import com.pelralia.android.graphql.GraphQLRootObject;
import com.pelralia.android.graphql.exceptions.GraphQLParameterMissingException;
import com.pelralia.android.graphql.exceptions.GraphQLQueryNotFoundException;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Each constant names one request the app can build. The number in each trailing comment equals
 * that constant's ordinal(), and the name after it is the server field its case in build queries.
 * Because ordinal() follows declaration order, inserting a constant mid-list shifts every later
 * number. Several constants query the same server field (getUser, getUsersByUsernames,
 * getLiveUserListeners) and differ only in which fields build selects for them.
 */
public enum GraphQLQueries {

    /**
     * GET_LIVE_FOLLOWED pages with a pageRequest and gets paging metadata plus items.
     * GET_LIVE_FOLLOWED_TIMESTAMP takes a limit and a timestamp instead and gets bare items, with
     * no paging fields.
     */
    GET_LIVE_FOLLOWED, // 0 - getLiveFollowed
    GET_LIVE_FOLLOWED_TIMESTAMP, // 1 - getLiveFollowedTimestamp
    GET_LOOPS, // 2 - loops
    /**
     * Queries getUser for a single user, but selects the same fields in the same order that
     * buildLoopItems selects for each GET_LOOPS entry, so one loop and a list entry have matching
     * shapes.
     */
    GET_SINGLE_LOOP, // 3 - getUser
    GET_TOP_SPOTS, // 4 - getTopSpots
    GET_TOP_SPOTS_TIMESTAMP, // 5 - getTopSpotsTimestamp
    /**
     * Selects only the playback object of one user. It is the only playback selection in build
     * that also asks for duration.
     */
    GET_SINGLE_PLAYBACK, // 6 - getUser
    GET_SINGLE_FEEDITEM, // 7 - getUser
    GET_NEAR_BY, // 8 - getNearBy
    GET_ALL_ACTIVE_COUNTRIES, // 9 - getAllActiveCountries
    GET_LOCAL_STREAMS, // 10 - getLocalStreams
    GET_LIVE_USER_LISTENERS, // 11 - getLiveUserListeners
    /**
     * Same server field and inputs as GET_LIVE_USER_LISTENERS, narrowed to the single size field,
     * so the response carries no listener list.
     */
    GET_LIVE_USER_LISTENERS_COUNT, // 12 - getLiveUserListeners (reusing the query)
    GET_USER, // 13 - getUser
    GET_USEROVERVIEW, // 14 - getUser
    /**
     * Smallest getUser selection here, holding just the live flag, yet it still has a selection
     * set and goes through the common exit.
     */
    IS_LIVE, // 15 - getUser
    GET_USERS_BY_USERNAMES, // 16 - getUsersByUsernames
    GET_LIVE_USERS_BY_USERNAMES, // 17 - getUsersByUsernames
    GET_LIVE_USER_INFORMATION, // 18 - getUser
    SEARCH_USERS, // 19 - searchUsers
    GET_ALL_FOLLOWED, // 20 - getAllFollowed
    GET_ALL_FOLLOWERS, // 21 - getAllFollowers
    /**
     * This constant, GET_ALL_FOLLOWERS_COUNT and GET_LIVE_MINUTES_COUNT query scalar fields. build
     * strips their selection braces and returns its own map for each of them.
     */
    GET_ALL_FOLLOWED_COUNT, // 22 - getAllFollowingsCount
    GET_ALL_FOLLOWERS_COUNT, // 23 - getAllFollowersCount
    GET_LIVE_MINUTES_COUNT, // 24 - getLiveMinutes
    PROTOCOLS, // 25 - protocols
    PAST_STREAMS; // 26 - pastStreams

    /**
     * Public, static and not final, so any code may reassign it. limit() reads it on every call,
     * so after a reassignment every constant that reaches the default branch returns the new
     * value. Its starting value is 15.
     */
    public static int PAGING_DEFAULT_LIMIT = 15;

    /**
     * Returns the page size for this constant: 10 for GET_LIVE_FOLLOWED and GET_NEAR_BY, 2 for
     * GET_LIVE_FOLLOWED_TIMESTAMP, 6 for GET_LOOPS, and PAGING_DEFAULT_LIMIT for every other
     * constant. build does not call it; the size a request carries is whatever the caller placed
     * in its pageRequest or limit parameter.
     */
    public int limit(){
        int limit = PAGING_DEFAULT_LIMIT;

        // Java jumps straight to the matching label wherever it sits, so GET_NEAR_BY and
        // GET_LOOPS, placed after default, still match directly. Tracing two cases: GET_LOOPS
        // jumps to the last group, sets 6 and breaks; GET_TOP_SPOTS lands on the labels stacked
        // above default, falls into its body and gets 15.
        switch (this){
            case GET_LIVE_FOLLOWED:
                limit = 10;
                break;
            case GET_LIVE_FOLLOWED_TIMESTAMP:
                limit = 2;
                break;
            // These labels have no statements of their own and fall through into default. They
            // only make the constants that use the shared size visible, and removing one of them
            // changes no result.
            case GET_TOP_SPOTS:
            case GET_TOP_SPOTS_TIMESTAMP:
            case GET_LIVE_USER_LISTENERS:
            case SEARCH_USERS:
            case GET_ALL_FOLLOWED:
            case GET_ALL_FOLLOWERS:
            default:
                // Read at call time rather than copied, so the returned value follows any
                // reassignment of the static field.
                limit = PAGING_DEFAULT_LIMIT;
                break;
            case GET_NEAR_BY:
                limit = 10;
                break;
            case GET_LOOPS:
                limit = 6;
                break;
        }

        return limit;
    }

    /**
     * Validates params for this constant and returns a new map with the query text and a variables
     * map holding only the keys the constant declares. params is only read, and keys a case does
     * not ask for are ignored. Throws GraphQLParameterMissingException naming the constant and the
     * first absent key in check order, and GraphQLQueryNotFoundException for a constant that has
     * no case.
     */
    public Map<String, Object> build(Map<String, Object> params) throws
            GraphQLParameterMissingException, GraphQLQueryNotFoundException {
        // Created anew on each call, so separate calls share no variable state. Only the keys a
        // case puts here are sent, whatever else params holds.
        Map<String, Object> variables = new HashMap<>();
        // Left unassigned here. Java accepts the read of query after the switch only because every
        // case assigns it, returns or throws, which is why default throws instead of breaking.
        GraphQLRootObject query;

        switch (this) {
            // Braces give this case a block of its own. The later cases have none, so a local
            // declared in one of them stays in scope for every case that follows in the same
            // switch. That is why the count cases need distinct names such as queryString2 and
            // requestString3.
            case GET_LIVE_FOLLOWED:{
                // Every case follows this pattern. containsKey only catches an absent key. A key
                // that is present with a null value passes this check and then fails in
                // Objects.requireNonNull, throwing NullPointerException rather than
                // GraphQLParameterMissingException (GET_NEAR_BY also rejects a null longitude or
                // latitude). A null params map throws NullPointerException at this first call.
                if(!params.containsKey("pageRequest")) throw new GraphQLParameterMissingException(this.toString(), "pageRequest");
                // Every case passes a capitalised name and the server field name to queryBuilder.
                // The names given to addInput must equal the keys put into variables below,
                // because the returned map sends both together and GraphQL binds variable values
                // by name. The items come from buildLiveItems, the shape also used by GET_NEAR_BY,
                // GET_TOP_SPOTS and GET_LOCAL_STREAMS, so editing that helper changes all four
                // responses.
                query = GraphQLBuilder.queryBuilder("GetLiveFollowed", "getLiveFollowed")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.propertyObject("number"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfExtraItemsAdded"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfPages"))
                        .addProperty(GraphQLBuilder.propertyObject("numberPerPage"))
                        .addProperty(GraphQLBuilder.propertyObject("totalSize"))
                        .addProperty(buildLiveItems("content"))
                        .build();

                // The value object is passed through unchanged. Nothing here inspects or converts
                // it, so its structure must already fit the PageRequestInput type declared above.
                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                break;
            }
            // Both keys are checked before anything is built. When both are absent the exception
            // names limit, because that check runs first.
            case GET_LIVE_FOLLOWED_TIMESTAMP:
                if(!params.containsKey("limit")) throw new GraphQLParameterMissingException(this.toString(), "limit");
                if(!params.containsKey("timestamp")) throw new GraphQLParameterMissingException(this.toString(), "timestamp");
                // Selects item fields directly at the top level with no paging wrapper. The fields
                // and their order equal those of buildLiveItems, but they are written inline, so
                // edits to the helper do not reach this query.
                query = GraphQLBuilder.queryBuilder("GetLiveFollowedTimestamp", "getLiveFollowedTimestamp")
                        .addInput("limit", "Int")
                        .addArgument("limit", "limit")
                        .addInput("timestamp", "Long")
                        .addArgument("timestamp", "timestamp")
                        .addProperty(GraphQLBuilder.propertyObject("id"))
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("streamId"))
                        .addProperty(GraphQLBuilder.objectBuilder("streamCover")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("streamName"))
                        .addProperty(GraphQLBuilder.propertyObject("streamCountryCode"))
                        .addProperty(GraphQLBuilder.propertyObject("streamStartedTimestamp"))
                        .addProperty(GraphQLBuilder.propertyObject("languageCode"))
                        .addProperty(GraphQLBuilder.propertyObject("recording"))
                        .addProperty(GraphQLBuilder.propertyObject("live"))
                        .addProperty(GraphQLBuilder.propertyObject("famous"))
                        .addProperty(GraphQLBuilder.propertyObject("suggested"))
                        .addProperty(GraphQLBuilder.propertyObject("priority"))
                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .addProperty(GraphQLBuilder.objectBuilder("playback")
                                .addProperty(GraphQLBuilder.objectBuilder("track")
                                        .addProperty(GraphQLBuilder.propertyObject("name"))
                                        .addProperty(GraphQLBuilder.propertyObject("id"))
                                        .addProperty(GraphQLBuilder.objectBuilder("artists")
                                                .addProperty(GraphQLBuilder.propertyObject("name"))
                                                .build())
                                        .addProperty(GraphQLBuilder.objectBuilder("album")
                                                .addProperty(GraphQLBuilder.objectBuilder("images")
                                                        .addProperty(GraphQLBuilder.propertyObject("url"))
                                                        .build())
                                                .build())
                                        .build())
                                .addProperty(GraphQLBuilder.propertyObject("currentMS"))
                                .addProperty(GraphQLBuilder.propertyObject("trackStartedTimestamp"))
                                .addProperty(GraphQLBuilder.propertyObject("paused"))
                                .build())
                        .build();

                // limit is declared above as Int and timestamp as Long. The Java objects go in
                // unchanged and nothing range-checks them, so a limit of 0 or a negative timestamp
                // is sent as given.
                variables.put("limit", Objects.requireNonNull(params.get("limit")));
                variables.put("timestamp", Objects.requireNonNull(params.get("timestamp")));
                break;
            // Checks run in the order distanceInKm, longitude, latitude, pageRequest. For params
            // holding only longitude and latitude, the exception names distanceInKm. With
            // distanceInKm added as well, it names pageRequest.
            case GET_NEAR_BY:
                if(!params.containsKey("distanceInKm")) throw new GraphQLParameterMissingException(this.toString(), "distanceInKm");
                if(!params.containsKey("longitude") || params.get("longitude") == null) throw new GraphQLParameterMissingException(this.toString(), "longitude");
                if(!params.containsKey("latitude") || params.get("latitude") == null) throw new GraphQLParameterMissingException(this.toString(), "latitude");
                if(!params.containsKey("pageRequest")) throw new GraphQLParameterMissingException(this.toString(), "pageRequest");

                // All three numeric inputs are declared as Float and are forwarded from params
                // without conversion. Paging metadata plus buildLiveItems items form the
                // selection, as in GET_LIVE_FOLLOWED.
                query = GraphQLBuilder.queryBuilder("GetNearBy", "getNearBy")
                        .addInput("distanceInKm", "Float")
                        .addArgument("distanceInKm", "distanceInKm")
                        .addInput("longitude", "Float")
                        .addArgument("longitude", "longitude")
                        .addInput("latitude", "Float")
                        .addArgument("latitude", "latitude")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.propertyObject("number"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfExtraItemsAdded"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfPages"))
                        .addProperty(GraphQLBuilder.propertyObject("numberPerPage"))
                        .addProperty(GraphQLBuilder.propertyObject("totalSize"))
                        .addProperty(buildLiveItems("content"))
                        .build();

                // The puts do not depend on each other, and a HashMap keeps no insertion order, so
                // the order of these lines has no effect on the result.
                variables.put("distanceInKm", Objects.requireNonNull(params.get("distanceInKm")));
                variables.put("longitude", Objects.requireNonNull(params.get("longitude")));
                variables.put("latitude", Objects.requireNonNull(params.get("latitude")));
                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                break;
            // Same flat paging fields as the live lists, but the items use buildLoopItems. limit()
            // gives this constant 6, yet that number reaches the server only if the caller put it
            // into the pageRequest.
            case GET_LOOPS:
                if(!params.containsKey("pageRequest")) throw new GraphQLParameterMissingException(this.toString(), "pageRequest");
                query = GraphQLBuilder.queryBuilder("Loops", "loops")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.propertyObject("number"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfExtraItemsAdded"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfPages"))
                        .addProperty(GraphQLBuilder.propertyObject("numberPerPage"))
                        .addProperty(GraphQLBuilder.propertyObject("totalSize"))
                        .addProperty(buildLoopItems("content"))
                        .build();

                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                break;
            // Only liveUsername is checked up front. pageRequest is declared as an input but has
            // no presence check, so when it is absent the requireNonNull call below throws
            // NullPointerException rather than GraphQLParameterMissingException. SEARCH_USERS,
            // GET_ALL_FOLLOWED, GET_ALL_FOLLOWERS and GET_LIVE_USER_LISTENERS_COUNT behave the
            // same way.
            case GET_LIVE_USER_LISTENERS:
                if(!params.containsKey("liveUsername")) throw new GraphQLParameterMissingException(this.toString(), "liveUsername");

                // Paging metadata, including page next to number, sits inside the all object,
                // while following and size sit beside all at the top level. Listener items carry
                // no playdListId, unlike the items of the follower lists.
                query = GraphQLBuilder.queryBuilder("GetLiveUserListeners", "getLiveUserListeners")
                        .addInput("liveUsername", "String")
                        .addArgument("liveUsername", "liveUsername")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.objectBuilder("all")
                                .addProperty(GraphQLBuilder.propertyObject("number"))
                                .addProperty(GraphQLBuilder.propertyObject("page"))
                                .addProperty(GraphQLBuilder.propertyObject("totalSize"))
                                .addProperty(GraphQLBuilder.propertyObject("numberOfExtraItemsAdded"))
                                .addProperty(GraphQLBuilder.propertyObject("numberOfPages"))
                                .addProperty(GraphQLBuilder.propertyObject("numberPerPage"))
                                .addProperty(GraphQLBuilder.objectBuilder("content")
                                        .addProperty(GraphQLBuilder.propertyObject("username"))
                                        .addProperty(GraphQLBuilder.propertyObject("displayName"))
                                        .addProperty(GraphQLBuilder.propertyObject("famous"))
                                        .addProperty(GraphQLBuilder.propertyObject("live"))
                                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                        .addProperty(GraphQLBuilder.propertyObject("url"))
                                        .build())
                                        .build())
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("following"))
                        .addProperty(GraphQLBuilder.propertyObject("size"))
                        .build();

                // requireNonNull is called here without a message, so a null or absent value gives
                // a NullPointerException that does not name the key. Only the stack trace line
                // tells which put failed.
                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                variables.put("liveUsername", Objects.requireNonNull(params.get("liveUsername")));
                break;
            // searchString is forwarded as it is. An empty string passes the presence check and is
            // sent unchanged, so its handling is left to the server.
            case SEARCH_USERS:
                if(!params.containsKey("searchString")) throw new GraphQLParameterMissingException(this.toString(), "searchString");

                // Uses the same flat paging fields as the live lists, but content is written
                // inline with user fields (username, displayName, live, playdListId, famous,
                // principalImage url) instead of coming from a helper.
                query = GraphQLBuilder.queryBuilder("SearchUsers", "searchUsers")
                        .addInput("searchString", "String")
                        .addArgument("searchString", "searchString")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.propertyObject("number"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfExtraItemsAdded"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfPages"))
                        .addProperty(GraphQLBuilder.propertyObject("numberPerPage"))
                        .addProperty(GraphQLBuilder.propertyObject("totalSize"))
                        .addProperty(GraphQLBuilder.objectBuilder("content")
                                .addProperty(GraphQLBuilder.propertyObject("username"))
                                .addProperty(GraphQLBuilder.propertyObject("displayName"))
                                .addProperty(GraphQLBuilder.propertyObject("live"))
                                .addProperty(GraphQLBuilder.propertyObject("playdListId"))
                                .addProperty(GraphQLBuilder.propertyObject("famous"))
                                .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                        .addProperty(GraphQLBuilder.propertyObject("url"))
                                        .build())
                                .build())
                        .build();

                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                variables.put("searchString", Objects.requireNonNull(params.get("searchString")));
                break;
            // This case and GET_ALL_FOLLOWERS build identical selections and differ only in the
            // names passed to queryBuilder. A field added to one list has to be added to the other
            // by hand to keep the two responses alike.
            case GET_ALL_FOLLOWED:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");

                // Paging metadata sits inside all, while followers, following, me, others and size
                // sit beside it at the top level of the response.
                query = GraphQLBuilder.queryBuilder("GetAllFollowed", "getAllFollowed")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.objectBuilder("all")
                                .addProperty(GraphQLBuilder.propertyObject("number"))
                                .addProperty(GraphQLBuilder.propertyObject("page"))
                                .addProperty(GraphQLBuilder.propertyObject("totalSize"))
                                .addProperty(GraphQLBuilder.propertyObject("numberOfExtraItemsAdded"))
                                .addProperty(GraphQLBuilder.propertyObject("numberOfPages"))
                                .addProperty(GraphQLBuilder.propertyObject("numberPerPage"))
                                .addProperty(GraphQLBuilder.objectBuilder("content")
                                        .addProperty(GraphQLBuilder.propertyObject("username"))
                                        .addProperty(GraphQLBuilder.propertyObject("displayName"))
                                        .addProperty(GraphQLBuilder.propertyObject("famous"))
                                        .addProperty(GraphQLBuilder.propertyObject("live"))
                                        .addProperty(GraphQLBuilder.propertyObject("playdListId"))
                                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                                .build())
                                        .build())
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("followers"))
                        .addProperty(GraphQLBuilder.propertyObject("following"))
                        .addProperty(GraphQLBuilder.propertyObject("me"))
                        .addProperty(GraphQLBuilder.propertyObject("others"))
                        .addProperty(GraphQLBuilder.propertyObject("size"))
                        .build();

                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // Mirrors GET_ALL_FOLLOWED field for field. Only the operation name and the server
            // field change.
            case GET_ALL_FOLLOWERS:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");

                query = GraphQLBuilder.queryBuilder("GetAllFollowers", "getAllFollowers")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.objectBuilder("all")
                                .addProperty(GraphQLBuilder.propertyObject("number"))
                                .addProperty(GraphQLBuilder.propertyObject("page"))
                                .addProperty(GraphQLBuilder.propertyObject("totalSize"))
                                .addProperty(GraphQLBuilder.propertyObject("numberOfExtraItemsAdded"))
                                .addProperty(GraphQLBuilder.propertyObject("numberOfPages"))
                                .addProperty(GraphQLBuilder.propertyObject("numberPerPage"))
                                .addProperty(GraphQLBuilder.objectBuilder("content")
                                        .addProperty(GraphQLBuilder.propertyObject("username"))
                                        .addProperty(GraphQLBuilder.propertyObject("displayName"))
                                        .addProperty(GraphQLBuilder.propertyObject("famous"))
                                        .addProperty(GraphQLBuilder.propertyObject("live"))
                                        .addProperty(GraphQLBuilder.propertyObject("playdListId"))
                                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                                .build())
                                        .build())
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("followers"))
                        .addProperty(GraphQLBuilder.propertyObject("following"))
                        .addProperty(GraphQLBuilder.propertyObject("me"))
                        .addProperty(GraphQLBuilder.propertyObject("others"))
                        .addProperty(GraphQLBuilder.propertyObject("size"))
                        .build();

                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // Same inputs and selection as GET_LIVE_FOLLOWED apart from the names. limit() falls
            // to the default size for this constant.
            case GET_TOP_SPOTS:
                if(!params.containsKey("pageRequest")) throw new GraphQLParameterMissingException(this.toString(), "pageRequest");
                query = GraphQLBuilder.queryBuilder("GetTopSpots", "getTopSpots")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.propertyObject("number"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfExtraItemsAdded"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfPages"))
                        .addProperty(GraphQLBuilder.propertyObject("numberPerPage"))
                        .addProperty(GraphQLBuilder.propertyObject("totalSize"))
                        .addProperty(buildLiveItems("content"))
                        .build();

                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                break;
            // Same inputs and check order as GET_LIVE_FOLLOWED_TIMESTAMP. Its inline item fields
            // are the same set, but live comes after priority instead of after recording, so the
            // query text differs in order although the same fields are selected.
            case GET_TOP_SPOTS_TIMESTAMP:
                if(!params.containsKey("limit")) throw new GraphQLParameterMissingException(this.toString(), "limit");
                if(!params.containsKey("timestamp")) throw new GraphQLParameterMissingException(this.toString(), "timestamp");
                query = GraphQLBuilder.queryBuilder("GetTopSpotsTimestamp", "getTopSpotsTimestamp")
                        .addInput("limit", "Int")
                        .addArgument("limit", "limit")
                        .addInput("timestamp", "Long")
                        .addArgument("timestamp", "timestamp")
                        .addProperty(GraphQLBuilder.propertyObject("id"))
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("streamId"))
                        .addProperty(GraphQLBuilder.objectBuilder("streamCover")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("streamName"))
                        .addProperty(GraphQLBuilder.propertyObject("streamCountryCode"))
                        .addProperty(GraphQLBuilder.propertyObject("streamStartedTimestamp"))
                        .addProperty(GraphQLBuilder.propertyObject("languageCode"))
                        .addProperty(GraphQLBuilder.propertyObject("recording"))
                        .addProperty(GraphQLBuilder.propertyObject("famous"))
                        .addProperty(GraphQLBuilder.propertyObject("suggested"))
                        .addProperty(GraphQLBuilder.propertyObject("priority"))
                        .addProperty(GraphQLBuilder.propertyObject("live"))
                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .addProperty(GraphQLBuilder.objectBuilder("playback")
                                .addProperty(GraphQLBuilder.objectBuilder("track")
                                        .addProperty(GraphQLBuilder.propertyObject("name"))
                                        .addProperty(GraphQLBuilder.propertyObject("id"))
                                        .addProperty(GraphQLBuilder.objectBuilder("artists")
                                                .addProperty(GraphQLBuilder.propertyObject("name"))
                                                .build())
                                        .addProperty(GraphQLBuilder.objectBuilder("album")
                                                .addProperty(GraphQLBuilder.objectBuilder("images")
                                                        .addProperty(GraphQLBuilder.propertyObject("url"))
                                                        .build())
                                                .build())
                                        .build())
                                .addProperty(GraphQLBuilder.propertyObject("currentMS"))
                                .addProperty(GraphQLBuilder.propertyObject("trackStartedTimestamp"))
                                .addProperty(GraphQLBuilder.propertyObject("paused"))
                                .build())
                        .build();

                variables.put("limit", Objects.requireNonNull(params.get("limit")));
                variables.put("timestamp", Objects.requireNonNull(params.get("timestamp")));
                break;
            // Needs only username. The playback selection here lists currentMS, duration,
            // trackStartedTimestamp and paused beside the track object.
            case GET_SINGLE_PLAYBACK:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("GetUser", "getUser")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addProperty(GraphQLBuilder.objectBuilder("playback")
                                .addProperty(GraphQLBuilder.objectBuilder("track")
                                        .addProperty(GraphQLBuilder.propertyObject("name"))
                                        .addProperty(GraphQLBuilder.propertyObject("id"))
                                        .addProperty(GraphQLBuilder.objectBuilder("artists")
                                                .addProperty(GraphQLBuilder.propertyObject("name"))
                                                .build())
                                        .addProperty(GraphQLBuilder.objectBuilder("album")
                                                .addProperty(GraphQLBuilder.objectBuilder("images")
                                                        .addProperty(GraphQLBuilder.propertyObject("url"))
                                                        .build())
                                                .build())
                                        .build())
                                .addProperty(GraphQLBuilder.propertyObject("currentMS"))
                                .addProperty(GraphQLBuilder.propertyObject("duration"))
                                .addProperty(GraphQLBuilder.propertyObject("trackStartedTimestamp"))
                                .addProperty(GraphQLBuilder.propertyObject("paused"))
                                .build())
                        .build();

                // username is declared as String, but the object is forwarded without conversion,
                // so a value of another type is sent as whatever it serializes to.
                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // The inline fields come close to buildLiveItems but leave out priority and put
            // streamStartedTimestamp before streamCountryCode. A response to this query therefore
            // has no priority field, unlike the paged live lists.
            case GET_SINGLE_FEEDITEM:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("GetUser", "getUser")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addProperty(GraphQLBuilder.propertyObject("id"))
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("streamId"))
                        .addProperty(GraphQLBuilder.objectBuilder("streamCover")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("streamName"))
                        .addProperty(GraphQLBuilder.propertyObject("streamStartedTimestamp"))
                        .addProperty(GraphQLBuilder.propertyObject("streamCountryCode"))
                        .addProperty(GraphQLBuilder.propertyObject("languageCode"))
                        .addProperty(GraphQLBuilder.propertyObject("recording"))
                        .addProperty(GraphQLBuilder.propertyObject("famous"))
                        .addProperty(GraphQLBuilder.propertyObject("suggested"))
                        .addProperty(GraphQLBuilder.propertyObject("live"))
                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .addProperty(GraphQLBuilder.objectBuilder("playback")
                                .addProperty(GraphQLBuilder.objectBuilder("track")
                                        .addProperty(GraphQLBuilder.propertyObject("name"))
                                        .addProperty(GraphQLBuilder.propertyObject("id"))
                                        .addProperty(GraphQLBuilder.objectBuilder("artists")
                                                .addProperty(GraphQLBuilder.propertyObject("name"))
                                                .build())
                                        .addProperty(GraphQLBuilder.objectBuilder("album")
                                                .addProperty(GraphQLBuilder.objectBuilder("images")
                                                        .addProperty(GraphQLBuilder.propertyObject("url"))
                                                        .build())
                                                .build())
                                        .build())
                                .addProperty(GraphQLBuilder.propertyObject("currentMS"))
                                .addProperty(GraphQLBuilder.propertyObject("trackStartedTimestamp"))
                                .addProperty(GraphQLBuilder.propertyObject("paused"))
                                .build())
                        .build();

                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // The widest getUser selection in build. Besides the stream and playback data it asks
            // for userSubtext, displayName, playdListId and its start timestamp, spotifyUserId,
            // biography, following, and the full images list with url, id and principal for each
            // image.
            case GET_USER:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("GetUser", "getUser")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addProperty(GraphQLBuilder.propertyObject("id"))
                        .addProperty(GraphQLBuilder.propertyObject("userSubtext"))
                        .addProperty(GraphQLBuilder.propertyObject("displayName"))
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("streamId"))
                        .addProperty(GraphQLBuilder.propertyObject("streamName"))
                        .addProperty(GraphQLBuilder.objectBuilder("streamCover")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("streamCountryCode"))
                        .addProperty(GraphQLBuilder.propertyObject("streamStartedTimestamp"))
                        .addProperty(GraphQLBuilder.propertyObject("playdListId"))
                        .addProperty(GraphQLBuilder.propertyObject("playdListStartedTimestamp"))
                        .addProperty(GraphQLBuilder.propertyObject("languageCode"))
                        .addProperty(GraphQLBuilder.propertyObject("recording"))
                        .addProperty(GraphQLBuilder.propertyObject("live"))
                        .addProperty(GraphQLBuilder.propertyObject("spotifyUserId"))
                        .addProperty(GraphQLBuilder.propertyObject("famous"))
                        .addProperty(GraphQLBuilder.propertyObject("biography"))
                        .addProperty(GraphQLBuilder.propertyObject("following"))
                        .addProperty(GraphQLBuilder.objectBuilder("images")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .addProperty(GraphQLBuilder.propertyObject("id"))
                                .addProperty(GraphQLBuilder.propertyObject("principal"))
                                .build())
                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .addProperty(GraphQLBuilder.objectBuilder("playback")
                                .addProperty(GraphQLBuilder.objectBuilder("track")
                                        .addProperty(GraphQLBuilder.propertyObject("name"))
                                        .addProperty(GraphQLBuilder.propertyObject("id"))
                                        .addProperty(GraphQLBuilder.objectBuilder("artists")
                                                .addProperty(GraphQLBuilder.propertyObject("name"))
                                                .build())
                                        .addProperty(GraphQLBuilder.objectBuilder("album")
                                                .addProperty(GraphQLBuilder.objectBuilder("images")
                                                        .addProperty(GraphQLBuilder.propertyObject("url"))
                                                        .build())
                                                .build())
                                        .build())
                                .addProperty(GraphQLBuilder.propertyObject("currentMS"))
                                .addProperty(GraphQLBuilder.propertyObject("trackStartedTimestamp"))
                                .addProperty(GraphQLBuilder.propertyObject("paused"))
                                .build())
                        .build();

                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // Its fields match buildLoopItems one for one and in the same order, but they are
            // written inline. The helper and this case have to be edited together to keep a single
            // loop and loop list entries alike.
            case GET_SINGLE_LOOP:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("GetUser", "getUser")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addProperty(GraphQLBuilder.propertyObject("id"))
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("streamId"))
                        .addProperty(GraphQLBuilder.propertyObject("famous"))
                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("playdListId"))
                        .addProperty(GraphQLBuilder.propertyObject("playdListStartedTimestamp"))
                        .build();

                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // usernames is declared as [String], a list. The params value is forwarded without a
            // type check, so it must serialize to a list of strings. An empty list passes the
            // presence check and is sent as it is.
            case GET_USERS_BY_USERNAMES:
                if(!params.containsKey("usernames")) throw new GraphQLParameterMissingException(this.toString(), "usernames");
                query = GraphQLBuilder.queryBuilder("GetUsersByUsernames", "getUsersByUsernames")
                        .addInput("usernames", "[String]")
                        .addArgument("usernames", "usernames")
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("displayName"))
                        .addProperty(GraphQLBuilder.propertyObject("live"))
                        .addProperty(GraphQLBuilder.propertyObject("playdListId"))
                        .addProperty(GraphQLBuilder.propertyObject("famous"))
                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .build();

                variables.put("usernames", Objects.requireNonNull(params.get("usernames")));
                break;
            // countryCode is checked before pageRequest, so with both absent the exception names
            // countryCode.
            case GET_LOCAL_STREAMS:
                if(!params.containsKey("countryCode")) throw new GraphQLParameterMissingException(this.toString(), "countryCode");
                if(!params.containsKey("pageRequest")) throw new GraphQLParameterMissingException(this.toString(), "pageRequest");
                query = GraphQLBuilder.queryBuilder("GetLocalStreams", "getLocalStreams")
                        .addInput("countryCode", "String")
                        .addArgument("countryCode", "countryCode")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.propertyObject("number"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfExtraItemsAdded"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfPages"))
                        .addProperty(GraphQLBuilder.propertyObject("numberPerPage"))
                        .addProperty(GraphQLBuilder.propertyObject("totalSize"))
                        .addProperty(buildLiveItems("content"))
                        .build();

                variables.put("countryCode", Objects.requireNonNull(params.get("countryCode")));
                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                break;
            // Selects only live. Unlike the count constants, the result is still an object
            // selection with braces, so this case uses the common exit and is not trimmed.
            case IS_LIVE:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("GetUser", "getUser")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addProperty(GraphQLBuilder.propertyObject("live"))
                        .build();

                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // Same server field and input as GET_USERS_BY_USERNAMES, narrowed to username and live
            // for each listed user.
            case GET_LIVE_USERS_BY_USERNAMES:
                if(!params.containsKey("usernames")) throw new GraphQLParameterMissingException(this.toString(), "usernames");
                query = GraphQLBuilder.queryBuilder("GetUsersByUsernames", "getUsersByUsernames")
                        .addInput("usernames", "[String]")
                        .addArgument("usernames", "usernames")
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("live"))
                        .build();

                variables.put("usernames", Objects.requireNonNull(params.get("usernames")));
                break;
            // content is added as a plain property with no sub-selection, so this query only works
            // if the server's content items are scalar values rather than objects.
            case GET_ALL_ACTIVE_COUNTRIES:
                if(!params.containsKey("pageRequest")) throw new GraphQLParameterMissingException(this.toString(), "pageRequest");
                query = GraphQLBuilder.queryBuilder("GetAllActiveCountries", "getAllActiveCountries")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.propertyObject("number"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfExtraItemsAdded"))
                        .addProperty(GraphQLBuilder.propertyObject("numberOfPages"))
                        .addProperty(GraphQLBuilder.propertyObject("numberPerPage"))
                        .addProperty(GraphQLBuilder.propertyObject("totalSize"))
                        .addProperty(GraphQLBuilder.propertyObject("content"))
                        .build();

                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                break;
            // Reuses getLiveUserListeners with only size selected. size sits inside a selection
            // set on an object field, so this case keeps the common exit and skips the brace
            // trimming that the scalar count constants use.
            case GET_LIVE_USER_LISTENERS_COUNT:
                if(!params.containsKey("liveUsername")) throw new GraphQLParameterMissingException(this.toString(), "liveUsername");

                query = GraphQLBuilder.queryBuilder("GetLiveUserListeners", "getLiveUserListeners")
                        .addInput("liveUsername", "String")
                        .addArgument("liveUsername", "liveUsername")
                        .addInput("pageRequest", "PageRequestInput")
                        .addArgument("pageRequest", "pageRequest")
                        .addProperty(GraphQLBuilder.propertyObject("size"))
                        .build();

                variables.put("pageRequest", Objects.requireNonNull(params.get("pageRequest")));
                variables.put("liveUsername", Objects.requireNonNull(params.get("liveUsername")));
                break;
            // Selects only username, famous and the url of principalImage for one user.
            case GET_USEROVERVIEW:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("GetUser", "getUser")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .addProperty(GraphQLBuilder.propertyObject("famous"))
                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .build();

                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // Selects streamId, streamToken, recording and live. It is the only selection in build
            // that asks for streamToken.
            case GET_LIVE_USER_INFORMATION:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("GetUser", "getUser")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addProperty(GraphQLBuilder.propertyObject("streamId"))
                        .addProperty(GraphQLBuilder.propertyObject("streamToken"))
                        .addProperty(GraphQLBuilder.propertyObject("recording"))
                        .addProperty(GraphQLBuilder.propertyObject("live"))
                        .build();

                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // Only an input and an argument are added, with no properties, because the server
            // field getAllFollowingsCount returns a scalar. Its field name differs from the
            // constant's, so search for both when tracing this request.
            case GET_ALL_FOLLOWED_COUNT:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("GetAllFollowingsCount", "getAllFollowingsCount")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .build();

                // Scalar result: drop the empty selection set
                String queryString = query.toString();
                // lastIndexOf finds the final opening brace, substring keeps everything before it,
                // and a newline plus a closing brace is appended. Given text such as "query Q($u:
                // String) {\n f(u: $u) {\n }\n}", the last { is the one after f(u: $u), so the
                // result is "query Q($u: String) {\n f(u: $u) \n}". If the text held no {,
                // lastIndexOf would return -1 and substring(0, -1) would throw
                // StringIndexOutOfBoundsException.
                queryString = queryString.substring(0, queryString.lastIndexOf("{")).concat("\n}");
                // The variable is put only after the string work, so a null username fails here
                // after the query text has already been built. The order has no other effect.
                variables.put("username", Objects.requireNonNull(params.get("username")));

                // Builds its own result map and returns at once, skipping the shared exit, which
                // would call query.toString() again and send the untrimmed text. This
                // requestString lives in the switch block's scope, which ends before the
                // requestString declared after the switch, so both names can coexist.
                Map<String, Object> requestString = new HashMap<>();
                requestString.put("query", queryString);
                requestString.put("variables", variables);

                return requestString;
            case GET_ALL_FOLLOWERS_COUNT:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("GetAllFollowersCount", "getAllFollowersCount")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .build();

                // Same trimming as the followings count. The names carry the suffix 2 because
                // queryString and requestString from the earlier case are still in scope here.
                String queryString2 = query.toString();
                queryString2 = queryString2.substring(0, queryString2.lastIndexOf("{")).concat("\n}");
                variables.put("username", Objects.requireNonNull(params.get("username")));

                Map<String, Object> requestString2 = new HashMap<>();
                requestString2.put("query", queryString2);
                requestString2.put("variables", variables);

                return requestString2;
            // Third scalar query, for the server field getLiveMinutes. It needs only username and
            // is trimmed and returned the same way, with names suffixed 3 for the same scoping
            // reason.
            case GET_LIVE_MINUTES_COUNT:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("GetLiveMinutes", "getLiveMinutes")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .build();

                String queryString3 = query.toString();
                queryString3 = queryString3.substring(0, queryString3.lastIndexOf("{")).concat("\n}");
                variables.put("username", Objects.requireNonNull(params.get("username")));

                Map<String, Object> requestString3 = new HashMap<>();
                requestString3.put("query", queryString3);
                requestString3.put("variables", variables);

                return requestString3;
            // Selects an events list with timestamp and type for each event, plus streamId. It
            // goes through the common exit like the other object queries.
            case PROTOCOLS:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("Protocols", "protocols")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addProperty(GraphQLBuilder.objectBuilder("events")
                                .addProperty(GraphQLBuilder.propertyObject("timestamp"))
                                .addProperty(GraphQLBuilder.propertyObject("type"))
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("streamId"))
                        .build();

                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // The per-stream fields are creationDate, following, id, past, principalImage url and
            // username. The playback selection leaves out paused, which the live item shapes
            // include, and lists trackStartedTimestamp before currentMS.
            case PAST_STREAMS:
                if(!params.containsKey("username")) throw new GraphQLParameterMissingException(this.toString(), "username");
                query = GraphQLBuilder.queryBuilder("PastStreams", "pastStreams")
                        .addInput("username", "String")
                        .addArgument("username", "username")
                        .addProperty(GraphQLBuilder.propertyObject("creationDate"))
                        .addProperty(GraphQLBuilder.propertyObject("following"))
                        .addProperty(GraphQLBuilder.propertyObject("id"))
                        .addProperty(GraphQLBuilder.propertyObject("past"))
                        .addProperty(GraphQLBuilder.objectBuilder("playback")
                                .addProperty(GraphQLBuilder.objectBuilder("track")
                                        .addProperty(GraphQLBuilder.propertyObject("name"))
                                        .addProperty(GraphQLBuilder.propertyObject("id"))
                                        .addProperty(GraphQLBuilder.objectBuilder("artists")
                                                .addProperty(GraphQLBuilder.propertyObject("name"))
                                                .build())
                                        .addProperty(GraphQLBuilder.objectBuilder("album")
                                                .addProperty(GraphQLBuilder.objectBuilder("images")
                                                        .addProperty(GraphQLBuilder.propertyObject("url"))
                                                        .build())
                                                .build())
                                        .build())
                                .addProperty(GraphQLBuilder.propertyObject("trackStartedTimestamp"))
                                .addProperty(GraphQLBuilder.propertyObject("currentMS"))
                                .build())
                        .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("username"))
                        .build();

                variables.put("username", Objects.requireNonNull(params.get("username")));
                break;
            // Each of the 27 constants has a case above, so this is reached only if a constant is
            // added to the enum without a matching case. It also satisfies Java's
            // definite-assignment rule for query.
            default:
                throw new GraphQLQueryNotFoundException(this.toString());
        }

        // Common exit for every case that breaks. The text is whatever query.toString() produces.
        // The keys query and variables are the two fields of a standard GraphQL request body, and
        // variables holds only the keys the case put into it.
        Map<String, Object> requestString = new HashMap<>();
        requestString.put("query", query.toString());
        requestString.put("variables", variables);

        return requestString;
    }

    /**
     * Builds the selection for one live stream item under the given field name: identity, stream
     * details, flags, principal image url, and playback with track, artists, album images and
     * timing. Only name varies between calls, while the field set is fixed here. Each call runs
     * the builder chain afresh for the query that uses it.
     */
    private GraphQLObject buildLiveItems(String name){
        return GraphQLBuilder.objectBuilder(name)
                .addProperty(GraphQLBuilder.propertyObject("id"))
                .addProperty(GraphQLBuilder.propertyObject("username"))
                .addProperty(GraphQLBuilder.propertyObject("streamId"))
                .addProperty(GraphQLBuilder.objectBuilder("streamCover")
                        .addProperty(GraphQLBuilder.propertyObject("url"))
                        .build())
                .addProperty(GraphQLBuilder.propertyObject("streamName"))
                .addProperty(GraphQLBuilder.propertyObject("streamCountryCode"))
                .addProperty(GraphQLBuilder.propertyObject("streamStartedTimestamp"))
                .addProperty(GraphQLBuilder.propertyObject("languageCode"))
                .addProperty(GraphQLBuilder.propertyObject("recording"))
                .addProperty(GraphQLBuilder.propertyObject("live"))
                .addProperty(GraphQLBuilder.propertyObject("famous"))
                .addProperty(GraphQLBuilder.propertyObject("suggested"))
                .addProperty(GraphQLBuilder.propertyObject("priority"))
                .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                        .addProperty(GraphQLBuilder.propertyObject("url"))
                        .build())
                .addProperty(GraphQLBuilder.objectBuilder("playback")
                        .addProperty(GraphQLBuilder.objectBuilder("track")
                                .addProperty(GraphQLBuilder.propertyObject("name"))
                                .addProperty(GraphQLBuilder.propertyObject("id"))
                                .addProperty(GraphQLBuilder.objectBuilder("artists")
                                        .addProperty(GraphQLBuilder.propertyObject("name"))
                                        .build())
                                .addProperty(GraphQLBuilder.objectBuilder("album")
                                        .addProperty(GraphQLBuilder.objectBuilder("images")
                                                .addProperty(GraphQLBuilder.propertyObject("url"))
                                                .build())
                                        .build())
                                .build())
                        .addProperty(GraphQLBuilder.propertyObject("currentMS"))
                        .addProperty(GraphQLBuilder.propertyObject("trackStartedTimestamp"))
                        .addProperty(GraphQLBuilder.propertyObject("paused"))
                        .build())
                .build();
    }

    /**
     * Builds the selection for one loop entry under the given field name: id, username, streamId,
     * famous, principal image url, playdListId and its start timestamp. It has no playback or
     * stream-cover fields. GET_SINGLE_LOOP repeats this same field list inline, so the two must
     * change together.
     */
    private GraphQLObject buildLoopItems(String name){
        return GraphQLBuilder.objectBuilder(name)
                .addProperty(GraphQLBuilder.propertyObject("id"))
                .addProperty(GraphQLBuilder.propertyObject("username"))
                .addProperty(GraphQLBuilder.propertyObject("streamId"))
                .addProperty(GraphQLBuilder.propertyObject("famous"))
                .addProperty(GraphQLBuilder.objectBuilder("principalImage")
                        .addProperty(GraphQLBuilder.propertyObject("url"))
                        .build())
                .addProperty(GraphQLBuilder.propertyObject("playdListId"))
                .addProperty(GraphQLBuilder.propertyObject("playdListStartedTimestamp"))
                .build();
    }
}
