/*
 * Input for updating a user's profile text and location fields. The three-argument constructor
 * leaves country and nationality null. equals and hashCode compare all five fields with
 * null-tolerant checks.
 */
package com.pelralia.android.graphql.model;

import java.util.Objects;

import lombok.AllArgsConstructor;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@ToString
@NoArgsConstructor
@AllArgsConstructor
@Getter
@Setter
public class GraphQLUserUpdateInput {
	String biography;
	String displayName;
	String userSubtext;
	String country;
	String nationality;

	// Empty strings are stored as null
	public GraphQLUserUpdateInput(String biography, String displayName, String userSubtext) {
		// Each argument must be non-null, since equals is called on it before the empty check.
		if (biography.equals(""))
			this.biography = null;
		else
			this.biography = biography;

		if (displayName.equals(""))
			this.displayName = null;
		else
			this.displayName = displayName;

		if (userSubtext.equals(""))
			this.userSubtext = null;
		else
			this.userSubtext = userSubtext;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (o == null || getClass() != o.getClass())
			return false;
		GraphQLUserUpdateInput input = (GraphQLUserUpdateInput) o;
		return Objects.equals(biography, input.biography)
				&& Objects.equals(nationality, input.nationality)
				&& Objects.equals(country, input.country)
				&& Objects.equals(displayName, input.displayName)
				&& Objects.equals(userSubtext, input.userSubtext);
	}

	@Override
	public int hashCode() {
		// Hashes the same five fields equals compares. The differing order does not affect
		// consistency with equals.
		return Objects.hash(biography, displayName, nationality, country, userSubtext);
	}
}
