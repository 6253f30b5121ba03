// Stand-in for the Impact API's view model: each asked artefact id with whether it is known.
package com.torrotro.impact.api;

import java.util.HashMap;
import java.util.Map;

public class CheckWhichUMArtefactsAreKnownResponseVM {
    private Map<String, Boolean> artefacts = new HashMap<>();

    public Map<String, Boolean> getArtefacts() {
        return artefacts;
    }

    public CheckWhichUMArtefactsAreKnownResponseVM setArtefacts(Map<String, Boolean> artefacts) {
        this.artefacts = artefacts;
        return this;
    }
}
