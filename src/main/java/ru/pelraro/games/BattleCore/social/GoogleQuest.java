/*
 * Holds a quest id, the Play Games event id it maps to, and the amount to add to that event;
 * incrementQuestsProgressImpl reads the event id and progress for each increment.
 */
package ru.pelraro.games.BattleCore.social;

public class GoogleQuest {
	private String questId;
	private String eventId;
	private int googleProgress;
	
	public String getEventId() {
		return eventId;
	}
	public int getGoogleProgress() {
		return googleProgress;
	}
	public String getQuestId() {
		return questId;
	}
	public void setEventId(String eventId) {
		this.eventId = eventId;
	}
	public void setGoogleProgress(int googleProgress) {
		this.googleProgress = googleProgress;
	}
	public void setQuestId(String questId) {
		this.questId = questId;
	}
	
}
