/*
 * Decides per url whether a web resource is accepted; true accepts it.
 */
package com.lanrato.riversdk.core.webveiew.manager;

public interface WebResourceFilter {
    boolean accept(String url);
}
