/*
 * Marker validation group extending Default, so Default constraints run with it too.
 */
package com.lordara.entity.group;

import javax.validation.groups.Default;

public interface Update extends Default {
}
