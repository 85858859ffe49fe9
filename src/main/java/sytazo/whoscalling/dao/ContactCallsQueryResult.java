/*
 * Holds one contact's call counts split into incoming, outgoing and missed. Each instance is built
 * from one raw query row of type and count strings, and instances for the same contact are then
 * merged. Equality and hash depend only on the contact, so list lookups treat results for the same
 * contact as one.
 */
package sytazo.whoscalling.dao;

import sytazo.whoscalling.model.Call;
import sytazo.whoscalling.model.Contact;

public class ContactCallsQueryResult { 
	
	private Contact contact;
	private int incoming;
	private int outgoing;
	private int missed;
	
	/**
	 * Integer.valueOf throws NumberFormatException for non-numeric strings; a type other than the
	 * three known ones leaves all counts at zero.
	 */
	public ContactCallsQueryResult(Contact contact, String typeString, String countString) {
		this.contact = contact;
		int type = Integer.valueOf(typeString);
		int count = Integer.valueOf(countString);
		setCount(type, count);
	}

	public Contact getContact() {
		return contact;
	}

	public void setContact(Contact contact) {
		this.contact = contact;
	}

	public int getIncoming() {
		return incoming;
	}

	public void setIncoming(int incoming) {
		this.incoming = incoming;
	}

	public int getOutgoing() {
		return outgoing;
	}

	public void setOutgoing(int outgoing) {
		this.outgoing = outgoing;
	}

	public int getMissed() {
		return missed;
	}

	public void setMissed(int missed) {
		this.missed = missed;
	}
	
	/**
	 * Overwrites the matching counter rather than adding to it; unknown types are ignored.
	 */
	public void setCount(int type, int count) {
		switch (type) {
		case Call.TYPE_INCOMING:
			incoming = count;
			break;
		case Call.TYPE_OUTGOING:
			outgoing = count;
			break;
		case Call.TYPE_MISSED:
			missed = count;
			break;
		default:
			break;
		}
	}
	
	@Override
	public int hashCode() {
		// contact must be non-null here and in equals and toString, or a NullPointerException
		// follows.
		return contact.hashCode();
	}

	@Override
	public boolean equals(Object object) {
		boolean result = false;
		if (object instanceof ContactCallsQueryResult) {
			ContactCallsQueryResult contactCallsQueryResult =((ContactCallsQueryResult) object);
			Contact myContact = contactCallsQueryResult.getContact();
			result = contact.equals(myContact);
		}
		return result;
	}

	/**
	 * Overwrites each counter with the other result's value only where that value is positive, so
	 * zero counters never erase data. For example, this in=2 merged with missed=1 gives in 2,
	 * missed 1.
	 */
	public void setCounts(ContactCallsQueryResult contactCallsQueryResult) {
		int incomingToAdd = contactCallsQueryResult.getIncoming();
		if (incomingToAdd > 0) {
			setIncoming(incomingToAdd);
		}
		int outgoingToAdd = contactCallsQueryResult.getOutgoing();
		if (outgoingToAdd > 0) {
			setOutgoing(outgoingToAdd);
		}
		int missedToAdd = contactCallsQueryResult.getMissed();
		if (missedToAdd > 0) {
			setMissed(missedToAdd);
		}
	}
	
	@Override
	public String toString() {
		return contact.getNameOrPhone() + 
				" in " + incoming + 
				" out " + outgoing + 
				" missied " + missed;
	}

	public int getCount() {
		return missed + incoming + outgoing;
	}

	/**
	 * Later checks win, so missed outranks outgoing, which outranks incoming; for example, in 3
	 * and out 1 yields TYPE_OUTGOING.
	 */
	public int getType() {
		int type = Call.TYPE_UNKNOWN;
		if (incoming > 0) {
			type = Call.TYPE_INCOMING;
		}
		if (outgoing > 0) {
			type = Call.TYPE_OUTGOING;
		}
		if (missed > 0) {
			type = Call.TYPE_MISSED;
		}
		return type;
	}
	
	

}
