/*
 * Holds a data source id and a network id as a mutable value object whose setters return the
 * instance so calls can be chained; equals, hashCode and toString all use both fields.
 */
package com.torrotro.agatha.crawlers.messages;

import java.util.Objects;

public class CrawlerDataSourceDetails {

    private String dataSourceId;
    /**
     * Starts as an empty string rather than null, so an object that never had its network id set
     * is not equal to one whose network id was set to null.
     */
    private String networkId = "";

    public String getDataSourceId() {
        return dataSourceId;
    }

    public CrawlerDataSourceDetails setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
        return this;
    }

    public String getNetworkId() {
        return networkId;
    }

    public CrawlerDataSourceDetails setNetworkId(String networkId) {
        this.networkId = networkId;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CrawlerDataSourceDetails that = (CrawlerDataSourceDetails) o;

        return Objects.equals(dataSourceId, that.dataSourceId) &&
                Objects.equals(networkId, that.networkId);
    }

    @Override
    public int hashCode() {
        return Objects.hash(dataSourceId, networkId);
    }

    @Override
    public String toString() {
        return "CrawlerDataSourceDetails{" +
                "dataSourceId='" + dataSourceId + '\'' +
                ", networkId='" + networkId + '\'' +
                '}';
    }
}
