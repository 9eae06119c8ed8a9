/*
 * Has no fields of its own; the outcome lies in ResponseEvent's fields.
 */
package com.dranovan.classifieds.api.event;

public class EmailSellerResponseEvent extends ResponseEvent {
}
