/*
 * Stand-in for the ad network's loader, an outside service that this project does not rebuild.
 * The galleries only declare a field of this type.
 */
package com.mivorio.dev352826.app375738;

public class AdLoader {
}
