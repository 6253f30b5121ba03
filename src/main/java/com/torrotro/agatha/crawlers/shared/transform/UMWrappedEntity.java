/*
 * Holds one crawled item together with its plugin and type coordinates, its data source type and
 * an optional id and version. wrap() builds the nested WrappedUM map that repositories send, so it
 * must be called before getWrappedData() returns anything but null. setId and setVersion return
 * this, so calls can be chained.
 */
package com.torrotro.agatha.crawlers.shared.transform;

import com.torrotro.agatha.shared.grpc.services.DataSourceType;

import java.util.HashMap;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class UMWrappedEntity<T> {
    private final String pluginId;
    private final String pluginVersion;
    private final String type;
    private final String typeVersion;
    /**
     * Id and version are the only coordinates that can change; the chaining setters set them after
     * construction.
     */
    private String id;
    private String version;
    private final T data;
    private final DataSourceType dataSourceType;

    public String getPluginId() {
        return pluginId;
    }

    public String getPluginVersion() {
        return pluginVersion;
    }

    public String getType() {
        return type;
    }

    public String getTypeVersion() {
        return typeVersion;
    }

    public T getData() {
        return data;
    }

    private WrappedUM wrappedData;

    public UMWrappedEntity(String pluginId, String pluginVersion, String type, String typeVersion, T data,
                           DataSourceType dataSourceType) {
        this.pluginId = pluginId;
        this.pluginVersion = pluginVersion;
        this.type = type;
        this.typeVersion = typeVersion;
        this.data = data;
        this.dataSourceType = dataSourceType;
    }

    /**
     * Rebuilds the map from the current fields on each call; plugin "p" version "1" with type "t"
     * version "2" gives {"p.1": {"t.2": [data]}}.
     */
    public UMWrappedEntity<T> wrap() {
        Map<String, Object> dataMap = new HashMap<>();
        Map<String, Object> entityMap = new HashMap<>();
        entityMap.put(String.format("%s.%s", type, typeVersion), Stream.of(data).collect(Collectors.toList()));
        dataMap.put(String.format("%s.%s", pluginId, pluginVersion), entityMap);
        wrappedData = new WrappedUM(dataMap);
        return this;
    }

    public String getId() {
        return id;
    }

    public UMWrappedEntity<T> setId(String id) {
        this.id = id;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public UMWrappedEntity<T> setVersion(String version) {
        this.version = version;
        return this;
    }

    public WrappedUM getWrappedData() {
        return wrappedData;
    }

    public DataSourceType getDataSourceType() {
        return dataSourceType;
    }
}
