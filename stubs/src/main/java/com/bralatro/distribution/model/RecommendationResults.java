/*
 * Stand-in for the distribution library's reply to a recommendation, which no package registry
 * serves.
 */
package com.bralatro.distribution.model;

public class RecommendationResults extends ServiceResults {

    public RecommendationResults(boolean successful, String message) {
        super(successful, message);
    }

}
