package com.dranovan.classifieds.api.event;

import com.dranovan.classifieds.model.FraudEvent;

/**
 * Contacts between members, reported to the fraud service.
 */
public class FraudRequestEvents {

    public static class CreateEvent extends RequestEvent {
        public FraudEvent fraudEvent;

        public CreateEvent(FraudEvent fraudEvent) {
            this.fraudEvent = fraudEvent;
        }
    }
}
