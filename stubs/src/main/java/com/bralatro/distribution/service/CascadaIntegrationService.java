/*
 * Stand-in for the distribution service's client interface, which no package registry serves:
 * the calls the plug-in makes to the distribution server.
 */
package com.bralatro.distribution.service;

import com.bralatro.distribution.model.AccountDetailsResults;
import com.bralatro.distribution.model.Bundle;
import com.bralatro.distribution.model.PublishResults;
import com.bralatro.distribution.model.RecommendationResults;
import com.bralatro.distribution.model.ServiceResults;

import java.util.Set;

public interface CascadaIntegrationService {

    AccountDetailsResults getAccountDetails(String webDomain);

    PublishResults publishBundle(Bundle bundle, String publishUrl, String publishTarget, String webDomain);

    ServiceResults requestSMSApproval(Set<String> applicationIds, String publishTarget);

    RecommendationResults sendRecommendation(String applicationId, String senderPhoneNumber, String recipientPhoneNumber);

}
