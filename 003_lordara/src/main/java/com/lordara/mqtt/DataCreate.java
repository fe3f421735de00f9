/*
 * An empty Spring component, registered as a bean without members.
 */
package com.lordara.mqtt;

import org.springframework.stereotype.Component;

@Component
public class DataCreate {
}
