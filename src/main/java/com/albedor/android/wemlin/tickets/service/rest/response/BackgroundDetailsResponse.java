/*
 * Holds a successful background details reply: a name, an animation type, a parameter map and a
 * list of BackgroundResource items, all set once by the constructor. Equality, hashing and the
 * string form are built from these fields, so two replies with the same content compare equal and
 * can serve as map keys.
 */
package com.albedor.android.wemlin.tickets.service.rest.response;

import java.util.List;
import java.util.Map;

/**
 * Result of the background details request.
 */
public class BackgroundDetailsResponse extends BaseResponse {

    /**
     * The background identifier.
     */
    public final String name;

    /**
     * The background animation type.
     */
    public final String animationType;

    /**
     * The other background parameters.
     */
    public final Map<String, String> parameters;

    /**
     * The background resources.
     */
    public final List<BackgroundResource> resources;

    public BackgroundDetailsResponse(final String status, final String message, final String pName,
            final String pAnimationType, final Map<String, String> pParameters,
            final List<BackgroundResource> pResources) {
        // Runs first, so a FAILURE or unknown status throws InvalidResponseException before any
        // field here is set.
        super(status, message);
        this.name = pName;
        this.animationType = pAnimationType;
        this.parameters = pParameters;
        this.resources = pResources;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BackgroundDetailsResponse that = (BackgroundDetailsResponse) o;

        // Each check is null-safe: two nulls match, a null and a non-null do not. Status and
        // message from BaseResponse are not part of the comparison.
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (animationType != null ? !animationType.equals(that.animationType)
                : that.animationType != null) {
            return false;
        }
        if (parameters != null ? !parameters.equals(that.parameters) : that.parameters != null) {
            return false;
        }
        if (resources != null ? !resources.equals(that.resources) : that.resources != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals, so equal objects hash equally, and a null field
        // counts as 0. With only name set to "a" (hash 97), the result is 97 × 31³ = 2,889,727.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (animationType != null ? animationType.hashCode() : 0);
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        result = 31 * result + (resources != null ? resources.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "BackgroundDetailsResponse{" + super.toString() + ", name='" + name + '\''
                + ", animationType='" + animationType
                + '\'' + ", parameters=" + parameters + ", resources=" + resources + '}';
    }
}
