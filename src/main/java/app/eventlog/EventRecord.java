package app.eventlog;

/**
 * One event as EventWriter writes it, in its JSON key order.
 */
public class EventRecord {
    public String roadSectionId;
    public String eventCategory;
    public String roadLane;
    public String roadDirection;
    public String eventSeverity;
    public String eventState;
    public String eventType;
    public String eventRegistration;
    public String eventAction;
    public String eventPhoto1;
    public String eventPhoto2;
    public String eventPhoto3;
}
