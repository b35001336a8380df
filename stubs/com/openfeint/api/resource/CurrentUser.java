// Stand-in for the OpenFeint sign-in service's signed-in user (no registry serves it).
package com.openfeint.api.resource;

public class CurrentUser {
}
