/*
 * Second serializable base type; Jackson skips unknown JSON properties when reading its
 * subclasses.
 */
package com.torrotro.agatha.crawlers.shared.models;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseUM implements Serializable {
}
