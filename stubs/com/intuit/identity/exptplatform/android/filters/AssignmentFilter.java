/*
 * Stand-in for the experiment-platform (IXP) client SDK, which no registry serves. It holds the
 * experiments its caller gives it in place of the experiment service: see IXPClient.
 */
package com.intuit.identity.exptplatform.android.filters;

import java.util.ArrayList;
import java.util.List;

/**
 * Narrows a batch assignment to some applications, countries, experiments or a label pattern.
 */
public class AssignmentFilter {
    private final List<String> applications;
    private final List<String> countries;
    private final String regExLabel;
    private final List<Integer> experimentIds;

    private AssignmentFilter(Builder builder) {
        applications = builder.applications;
        countries = builder.countries;
        regExLabel = builder.regExLabel;
        experimentIds = builder.experimentIds;
    }

    public List<Integer> getExperimentIds() {
        return experimentIds;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> applications = new ArrayList<>();
        private List<String> countries = new ArrayList<>();
        private String regExLabel;
        private List<Integer> experimentIds = new ArrayList<>();

        public Builder applications(List<String> applications) {
            this.applications = applications;
            return this;
        }

        public Builder countries(List<String> countries) {
            this.countries = countries;
            return this;
        }

        public Builder regExLabel(String regExLabel) {
            this.regExLabel = regExLabel;
            return this;
        }

        public Builder experimentIds(List<Integer> experimentIds) {
            this.experimentIds = experimentIds;
            return this;
        }

        public AssignmentFilter build() {
            return new AssignmentFilter(this);
        }
    }
}
