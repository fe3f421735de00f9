/*
 * Empty marker validation group; validating with it also checks every Default constraint.
 */
package com.lordara.entity.group;

import javax.validation.groups.Default;

public interface Insert extends Default{

}
