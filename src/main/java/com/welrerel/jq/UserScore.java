package com.welrerel.jq;

/**
 * id is a boxed Long, so it can be null.
 */
public class UserScore {
	private Long id;
	private String name;
	private int classicScore;
	private int timeScore;
	
	/**
	 * The scores go through their setters; name and id are stored as given, without any check.
	 */
	public UserScore(Long id,String name,int classicScore,int timeScore){
		this.id = id;
		this.name=name;
		this.setClassicScore(classicScore);
		this.setTimeScore(timeScore);
	}
	
	
	/**
	 * @return the id
	 */
	public Long getId() {
		return id;
	}
	/**
	 * @param id the id to set
	 */
	public void setId(Long id) {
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
	 * @param classicScore the classicScore to set
	 */
	public void setClassicScore(int classicScore) {
		this.classicScore = classicScore;
	}


	/**
	 * @return the classicScore
	 */
	public int getClassicScore() {
		return classicScore;
	}


	/**
	 * @param timeScore the timeScore to set
	 */
	public void setTimeScore(int timeScore) {
		this.timeScore = timeScore;
	}


	/**
	 * @return the timeScore
	 */
	public int getTimeScore() {
		return timeScore;
	}
	
	
}
