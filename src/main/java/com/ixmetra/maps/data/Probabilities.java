/*
 * Keeps three shape scores (circle, rectangle, line) as whole percentages, each with a flag saying
 * whether it reached the trigger level. Each score setter scales its fraction by 100 and
 * recomputes its own flag. setTriggerLevel recomputes all three flags, so the flags stay
 * consistent whichever is set first.
 */
package com.ixmetra.maps.data;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Probabilities {
	DecimalFormat df = new DecimalFormat("#");
	int circle = 0;
	int rectangle = 0;
	int line = 0;
	/**
	 * Compared against the integer percentages, so a level of 65.5 needs a score of 66 to trigger.
	 */
	double triggerLevel = 65;
	boolean triggeredCircle = false;
	boolean triggeredRectangle = false;
	boolean triggeredLine = false;
	/**
	 * Only stored and returned, since no setter here consults it.
	 */
	boolean useTriggers = false;
	
	public int getCircle() {
		return circle;
	}
	/**
	 * The conversion truncates. With the default level 65, 0.659 becomes 65 and triggers, while 0.649
	 * becomes 64 and does not.
	 */
	public void setCircle(double d) {
		// d comes as a fraction (0.XX), so scale it to a percentage
		circle = BigDecimal.valueOf(d).movePointRight(2).intValue();
		if(circle>= triggerLevel){
			triggeredCircle = true;
		}else{
			triggeredCircle = false;
		}
	}
	public int getRectangle() {
		return rectangle;
	}
	/**
	 * Same scaling as setCircle: 0.72 becomes 72. Negative input stays negative (-0.5 becomes
	 * -50), and input above 1 gives more than 100.
	 */
	public void setRectangle(double d) {
		rectangle = BigDecimal.valueOf(d).movePointRight(2).intValue();
		if(rectangle>= triggerLevel){
			triggeredRectangle = true;
		}else{
			triggeredRectangle = false;
		}
	}
	public int getLine() {
		return line;
	}
	public void setLine(double d) {
		line = BigDecimal.valueOf(d).movePointRight(2).intValue();
		if(line>= triggerLevel){
			triggeredLine = true;
		}else{
			triggeredLine = false;
		}
	}

	public double getTriggerLevel() {
		return triggerLevel;
	}

	/**
	 * Re-evaluates every flag against the stored scores. For example, with circle 70, raising the
	 * level from 65 to 75 clears triggeredCircle.
	 */
	public void setTriggerLevel(double triggerLevel) {
		this.triggerLevel = triggerLevel;
		if(circle>= triggerLevel){ triggeredCircle = true; } else {	triggeredCircle = false;}
		if(line>= triggerLevel){ triggeredLine = true; } else {	triggeredLine = false;}
		if(rectangle>= triggerLevel){ triggeredRectangle = true; } else { triggeredRectangle = false;}
	}

	public boolean isTriggeredCircle() {
		return triggeredCircle;
	}

	/**
	 * Overrides the derived flag directly. The next setCircle or setTriggerLevel call recomputes
	 * it from the score.
	 */
	public void setTriggeredCircle(boolean triggeredCircle) {
		this.triggeredCircle = triggeredCircle;
	}

	public boolean isTriggeredRectangle() {
		return triggeredRectangle;
	}

	public void setTriggeredRectangle(boolean triggeredRectangle) {
		this.triggeredRectangle = triggeredRectangle;
	}


	public boolean isTriggeredLine() {
		return triggeredLine;
	}

	public void setTriggeredLine(boolean triggeredLine) {
		this.triggeredLine = triggeredLine;
	}
	
	public boolean isUseTriggers() {
		return useTriggers;
	}

	public void setUseTriggers(boolean useTriggers) {
		this.useTriggers = useTriggers;
	}
	
}
