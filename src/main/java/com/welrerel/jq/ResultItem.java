package com.welrerel.jq;

/**
 * Keeps every field as text, so scores and rank are shown as received and never parsed.
 */
public class ResultItem {
	private String id, name,classicScore,timeScore,rank;

	/**
	 * Arguments are stored as given; none are checked for null.
	 */
	public ResultItem(String id,String name,String classicScore,String timeScore,String rank){
		this.id = id;
		this.name = name;
		this.classicScore = classicScore;
		this.timeScore = timeScore;
		this.rank = rank;
	}

	/**
	 * @return the id
	 */	
	public String getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the classicScore
	 */
	public String getClassicScore() {
		return classicScore;
	}

	/**
	 * @param classicScore the classicScore to set
	 */
	public void setClassicScore(String classicScore) {
		this.classicScore = classicScore;
	}

	/**
	 * @return the timeScore
	 */
	public String getTimeScore() {
		return timeScore;
	}

	/**
	 * @param timeScore the timeScore to set
	 */
	public void setTimeScore(String timeScore) {
		this.timeScore = timeScore;
	}

	/**
	 * @return the rank
	 */
	public String getRank() {
		return rank;
	}

	/**
	 * @param rank the rank to set
	 */
	public void setRank(String rank) {
		this.rank = rank;
	}
	
}
