/*
 * Identifies one GraphQL subscription by an optional class id, a required concerned id and the
 * subscription kind. equals and hashCode use all three fields, so it can serve as a set or map
 * key. Lombok's @NonNull makes the constructor and setters throw NullPointerException when
 * concernedId or graphQLSubscription is null.
 */
package com.pelralia.android.model;

import com.pelralia.android.graphql.queries.GraphQLSubscriptions;

import java.util.Objects;

import lombok.Getter;
import lombok.NonNull;
import lombok.Setter;

@Getter
public class Subscription {

    @Setter
    String classId;

    @Setter
    @NonNull
    String concernedId;

    @Setter
    @NonNull
    GraphQLSubscriptions graphQLSubscription;

    public Subscription(String classId, @NonNull String concernedId, @NonNull GraphQLSubscriptions graphQLSubscription) {
        this.classId = classId;
        this.concernedId = concernedId;
        this.graphQLSubscription = graphQLSubscription;
    }



    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subscription that = (Subscription) o;
        // classId may be null, so it goes through Objects.equals. The enum is compared by
        // identity. concernedId is called directly because @NonNull keeps it from being null.
        return Objects.equals(classId, that.classId) &&
                graphQLSubscription == that.graphQLSubscription &&
                concernedId.equals(that.concernedId);
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so equal subscriptions land in the
        // same hash bucket.
        return Objects.hash(classId, graphQLSubscription, concernedId);
    }

    @Override
    public String toString() {
        return "Subscription{" +
                "classId='" + classId + '\'' +
                ", graphQLSubscription=" + graphQLSubscription +
                ", concernedId='" + concernedId + '\'' +
                '}';
    }
}
