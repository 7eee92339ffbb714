/*
 * Describes one background resource: a name, optional parameters and a data string, fixed at
 * construction and Serializable so it can travel inside BackgroundDetailsResponse. Value equality
 * over all three fields lets whole lists of resources be compared.
 */
package com.albedor.android.wemlin.tickets.service.rest.response;

import java.io.Serializable;
import java.util.Map;

/**
 * Background resource item.
 */
public class BackgroundResource implements Serializable {

    /**
     * The resource name representing the resource id.
     */
    private final String name;

    /**
     * Optional resource parameters.
     */
    public final Map<String, String> parameters;

    /**
     * Resource animation data - frame or animation.
     */
    public final String data;

    public BackgroundResource(final String pName, final Map<String, String> pParameters,
            final String pData) {
        this.name = pName;
        this.parameters = pParameters;
        this.data = pData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        BackgroundResource that = (BackgroundResource) o;

        // Null-safe field comparison over the same fields that hashCode uses, so a resource with
        // all three fields null equals any other such resource.
        if (name != null ? !name.equals(that.name) : that.name != null) {
            return false;
        }
        if (parameters != null ? !parameters.equals(that.parameters) : that.parameters != null) {
            return false;
        }
        if (data != null ? !data.equals(that.data) : that.data != null) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same 31-based fold as BackgroundDetailsResponse, so all fields null gives 0.
        int result = name != null ? name.hashCode() : 0;
        result = 31 * result + (parameters != null ? parameters.hashCode() : 0);
        result = 31 * result + (data != null ? data.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // The string form includes the private name, which has no accessor in this class.
        return "BackgroundResource{" + "name='" + name + '\'' + ", parameters=" + parameters
                + ", data='" + data + '\'' + '}';
    }
}
