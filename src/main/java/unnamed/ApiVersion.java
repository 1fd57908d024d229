/*
 * Defines two API version constants, and a method that returns both of them in declaration order.
 */
package unnamed;

public enum ApiVersion
{
    VERSION_1  , VERSION_2  ;

    ApiVersion() {
    }

    public static ApiVersion[] allVersions() {
        return new ApiVersion[] { ApiVersion.VERSION_1, ApiVersion.VERSION_2 };
    }
}
