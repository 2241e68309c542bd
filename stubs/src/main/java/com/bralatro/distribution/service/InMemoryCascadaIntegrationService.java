/*
 * Stand-in for the distribution server, which no package registry serves: keeps publishers,
 * their credits and their published applications in memory.
 */
package com.bralatro.distribution.service;

import com.bralatro.distribution.model.AccountDetailsResults;
import com.bralatro.distribution.model.Application;
import com.bralatro.distribution.model.Bundle;
import com.bralatro.distribution.model.PublishResults;
import com.bralatro.distribution.model.RecommendationResults;
import com.bralatro.distribution.model.ServiceResults;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

public class InMemoryCascadaIntegrationService implements CascadaIntegrationService {

    /** The credits a publisher starts with; each recommendation spends one. */
    private static final int STARTING_CREDITS = 100;
    /** Digits, an optional leading '+', spaces or dashes between digits; at least five digits. */
    private static final Pattern PHONE_NUMBER = Pattern.compile("\\+?\\d(?:[ -]*\\d){4,}");

    private final Map<String, Publisher> _publishers = new HashMap<String, Publisher>();
    private final Map<String, PublishedApplication> _applications = new HashMap<String, PublishedApplication>();
    private long _lastApplicationId;

    @Override
    public synchronized PublishResults publishBundle(Bundle bundle, String publishUrl, String publishTarget, String webDomain) {
        Application application = bundle == null ? null : bundle.getFirstApplication();
        String domain = normalize(webDomain);
        if (application == null) {
            return new PublishResults(false, "The bundle holds no application to publish.", null);
        }
        if (!application.hasBuilds()) {
            return new PublishResults(false, "Application '" + application.getName() + "' has no builds to publish.", null);
        }
        if (domain.isEmpty()) {
            return new PublishResults(false, "No web domain is set.", null);
        }
        Publisher publisher = _publishers.computeIfAbsent(domain, d -> new Publisher(d, _publishers.size() + 1));
        String id = String.valueOf(++_lastApplicationId);
        _applications.put(id, new PublishedApplication(application.getName(), publisher, new HashSet<String>()));
        int builds = application.getBuilds().size();
        return new PublishResults(true, "Published application '" + application.getName() + "' (id " + id + ") with " + builds
                                  + (builds == 1 ? " build" : " builds") + " to target '" + publishTarget + "'.", id);
    }

    /**
     * @throws IllegalArgumentException If no web domain is given.
     * @throws IllegalStateException If nothing was published for the web domain.
     */
    @Override
    public synchronized AccountDetailsResults getAccountDetails(String webDomain) {
        String domain = normalize(webDomain);
        if (domain.isEmpty()) {
            throw new IllegalArgumentException("No web domain is given.");
        }
        Publisher publisher = _publishers.get(domain);
        if (publisher == null) {
            throw new IllegalStateException("Nothing has been published for web domain '" + domain + "'.");
        }
        return new AccountDetailsResults(publisher._webApiKey, publisher._credits, publisher._id, publisher._name);
    }

    @Override
    public synchronized RecommendationResults sendRecommendation(String applicationId, String senderPhoneNumber, String recipientPhoneNumber) {
        PublishedApplication application = _applications.get(applicationId);
        if (application == null) {
            return new RecommendationResults(false, "Unknown application id '" + applicationId + "'.");
        }
        String recipient = recipientPhoneNumber == null ? "" : recipientPhoneNumber.trim();
        if (!PHONE_NUMBER.matcher(recipient).matches()) {
            return new RecommendationResults(false, "'" + recipient + "' is not a phone number.");
        }
        Publisher publisher = application.publisher();
        if (publisher._credits <= 0) {
            return new RecommendationResults(false, "Publisher '" + publisher._name + "' has no credits left to send a recommendation.");
        }
        publisher._credits--;
        return new RecommendationResults(true, "Sent a recommendation of '" + application.name() + "' to " + recipient + "; "
                                         + publisher._credits + " credits left.");
    }

    @Override
    public synchronized ServiceResults requestSMSApproval(Set<String> applicationIds, String publishTarget) {
        if (applicationIds == null || applicationIds.isEmpty()) {
            return new ServiceResults(false, "No application ids given.");
        }
        if (publishTarget == null || publishTarget.isBlank()) {
            return new ServiceResults(false, "No publish target is given.");
        }
        for (String id : applicationIds) {
            if (!_applications.containsKey(id)) {
                return new ServiceResults(false, "Unknown application id '" + id + "'.");
            }
        }
        StringBuilder message = new StringBuilder();
        for (String id : new TreeSet<String>(applicationIds)) {
            PublishedApplication application = _applications.get(id);
            String name = "'" + application.name() + "' (id " + id + ")";
            message.append(message.length() == 0 ? "" : " ").append(application.approvalTargets().add(publishTarget)
                    ? "SMS approval of " + name + " requested for target '" + publishTarget + "'."
                    : name + " is already awaiting SMS approval for target '" + publishTarget + "'.");
        }
        return new ServiceResults(true, message.toString());
    }

    /** Lower case, without surrounding blanks; empty for null. */
    private static String normalize(String webDomain) {
        return webDomain == null ? "" : webDomain.trim().toLowerCase(Locale.ROOT);
    }

    /** The account that one web domain publishes under. */
    private static class Publisher {

        private final String _name;
        private final long _id;
        private final String _webApiKey;
        private int _credits = STARTING_CREDITS;

        /** Named after its domain; the key is a digest of the domain. */
        private Publisher(String domain, long id) {
            _name = domain;
            _id = id;
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(domain.getBytes(StandardCharsets.UTF_8));
                _webApiKey = HexFormat.of().formatHex(digest, 0, 16);
            }
            catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }

    }

    /** A published application and the targets it awaits SMS approval for. */
    private record PublishedApplication(String name, Publisher publisher, Set<String> approvalTargets) {
    }

}
