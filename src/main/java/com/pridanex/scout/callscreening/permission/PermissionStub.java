/*
 * Declares an empty package-private class with no members or behaviour.
 */
package com.pridanex.scout.callscreening.permission;

class PermissionStub {
}
