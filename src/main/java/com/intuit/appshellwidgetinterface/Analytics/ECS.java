/*
 * Defines the fixed vocabulary for Standard Event submission. It has enums for purpose, org,
 * platform and integration values, and a Field enum whose constants each carry the string key used
 * in event maps. Field holds further key sets for extended segment data, Adobe Analytics and UI
 * fields. Every key enum stores its string in a final field set by the constructor and returns it
 * from getValue, so callers pick a constant and read its key from it.
 */
package com.intuit.appshellwidgetinterface.Analytics;

/**
 * Enums helpful for use with Standard Event submission
 */
public class ECS
{
    /**
     * Shared filler text whose value matches its own name; because it is a plain String rather
     * than an enum constant, it can be placed directly wherever a String field value is expected.
     */
    public static String NoValueProvided = "NoValueProvided";
    /**
     * Purpose, Org and Platform carry no separate string value, so callers use them through their
     * constant names.
     */
    public enum Purpose {
        prod,
        mktg,
        care
    }

    public enum Org {
        sbseg,
        cg,
        mint,
        ptg,
        ip,
        cto, //AIDP (AI/Data Platform)
        t4i //TechForIndia
    }

    public enum Platform {
        android
    }

    public enum Integration {
        /**
         * getValue returns display text that differs from the constant name: ADOBE_ANALYTICS gives
         * "Adobe Analytics".
         */
        ADOBE_ANALYTICS("Adobe Analytics");

        private final String value;

        Integration(String type) {
            value = type;
        }

        public String getValue() {
            return this.value;
        }
    }


    /**
     * Keys are mostly snake_case forms of the constant names, for example companyId gives
     * "company_id", while object_detail and ivid are already identical to their keys.
     */
    public enum Field {

        action("action"),
        appContext("app_context"),
        campaign("campaign"),
        companyId("company_id"),
        componentIds("component_ids"),
        ecsVersion("ecs_version"),
        event("event"),
        eventFull("event_full"), //optional, companion to 'event'
        eventSenderAlias("event_sender_alias"),
        eventSenderName("event_sender_name"),
        eventSenderPath("event_sender_path"),
        eventSenderPurpose("event_sender_purpose"),
        eventSenderVersion("event_sender_version"),
        eventSenderXrefId("event_sender_xref_id"),
        exitDestination("exit_destination"),
        experimentIds("experiment_ids"),
        experimentPlatform("experiment_platform"),
        firmId("firm_id"),
        isAmp("is_amp"),
        isServer("is_server"),
        ivid("ivid"),
        leadEmail("lead_email"),
        object("object"),
        object_detail("object_detail"),
        org("org"),
        pageCategoryParameter("page_category_parameter"),
        pageExperience("page_experience"),
        pageNameParameter("page_name_parameter"),
        personalizationIds("personalization_ids"),
        platform("platform"),
        pseudonymId("pseudonym_id"),
        purpose("purpose"),
        realmId("realm_id"),
        regionId("region_id"), //ISO standard country code
        scope("scope"),
        scopeArea("scope_area"), //ex. navigation. Used for disambiguating page regions
        scopeTag("scope_tag"), //ex. footer
        screen("screen"),
        screenPath("screen_path"),
        taskName("task_name"),
        trackingApplicationName("tracking_application_name");

        private final String value;

        Field(String type) {
            value = type;
        }

        public String getValue() {
            return this.value;
        }

        public enum Extended
        {
            options("options"), //used in segment IP map
            typeKey("type"), //used to key segment/'monolothic' events
            integrations("integrations"), //used in segment IP map
            groupId("group_id"); //used in segment optional IP map

            private final String value;

            Extended(String type) {
                value = type;
            }

            public String getValue() {
                return this.value;
            }

        }

        /**
         * Unlike Field, these keys keep camelCase, so linkName yields "linkName" unchanged.
         */
        public enum AdobeAnalytics
        {
            aamSegmentIds("aam_segment_ids"),
            events("events"),
            linkName("linkName"),
            linkType("linkType"),
            linkURL("linkURL"),
            marketingCloudVisitorId("marketingCloudVisitorId"),
            visitorId("visitorId");

            private final String value;

            AdobeAnalytics(String type) {
                value = type;
            }

            public String getValue() {
                return this.value;
            }
        }

        /**
         * Each key gets a "ui_" prefix, which keeps UI.action ("ui_action") distinct from
         * Field.action ("action").
         */
        public enum UI {
            accessPoint("ui_access_point"),
            action("ui_action"),
            object("ui_object"),
            objectDetail("ui_object_detail");

            private final String value;

            UI(String type) {
                value = type;
            }

            public String getValue() {
                return this.value;
            }
        }
    }
}
