/*
 * Serializable base type whose subclasses Jackson reads while ignoring unknown JSON properties.
 */
package com.torrotro.agatha.crawlers.shared.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseEntity implements Serializable {

}
