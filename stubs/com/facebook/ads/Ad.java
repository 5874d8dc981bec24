/* Stand-in for the Audience Network SDK (not served by any registry): only the members this project calls. */
package com.facebook.ads;

public interface Ad {
}
