/*
 * Stand-in for the platform's event centre: an entity event with the business keys (record ids)
 * it is about.
 */
package kd.bos.bec.model;

import java.util.List;

public class EntityEvent extends KDBizEvent {
    private List<String> businesskeys;

    public List<String> getBusinesskeys() {
        return businesskeys;
    }

    /** Host side: the ids of the records the event is about. */
    public void setBusinesskeys(List<String> businesskeys) {
        this.businesskeys = businesskeys;
    }
}
