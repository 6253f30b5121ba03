// Stand-in for the Impact API's view model: which of these artefacts has the data source stored.
package com.torrotro.impact.api;

import java.util.ArrayList;
import java.util.List;

public class CheckWhichUMArtefactsAreKnownRequestVM {
    private String tenantId;
    private String dataSourceId;
    private String dataSourceType;
    private List<Artefact> artefacts = new ArrayList<>();

    public String getTenantId() {
        return tenantId;
    }

    public CheckWhichUMArtefactsAreKnownRequestVM setTenantId(String tenantId) {
        this.tenantId = tenantId;
        return this;
    }

    public String getDataSourceId() {
        return dataSourceId;
    }

    public CheckWhichUMArtefactsAreKnownRequestVM setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId;
        return this;
    }

    public String getDataSourceType() {
        return dataSourceType;
    }

    public CheckWhichUMArtefactsAreKnownRequestVM setDataSourceType(String dataSourceType) {
        this.dataSourceType = dataSourceType;
        return this;
    }

    public List<Artefact> getArtefacts() {
        return artefacts;
    }

    public CheckWhichUMArtefactsAreKnownRequestVM setArtefacts(List<Artefact> artefacts) {
        this.artefacts = artefacts;
        return this;
    }

    public static class Artefact {
        private String artefactId;
        private String version;

        public String getArtefactId() {
            return artefactId;
        }

        public Artefact setArtefactId(String artefactId) {
            this.artefactId = artefactId;
            return this;
        }

        public String getVersion() {
            return version;
        }

        public Artefact setVersion(String version) {
            this.version = version;
            return this;
        }
    }
}
