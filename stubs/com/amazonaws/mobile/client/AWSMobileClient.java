// A plain stand-in for the AWS mobile client (its Cognito sign-in service can't be reached): it
// serves the bundled res/raw/awsconfiguration.json and placeholder static credentials.
package com.amazonaws.mobile.client;

import android.content.Context;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicAWSCredentials;
import com.amazonaws.internal.StaticCredentialsProvider;
import com.amazonaws.mobile.config.AWSConfiguration;

public class AWSMobileClient {

    private static final AWSMobileClient INSTANCE = new AWSMobileClient();

    private AWSConfiguration configuration;

    public static AWSMobileClient getInstance() {
        return INSTANCE;
    }

    public InitializeBuilder initialize(Context context) {
        return new InitializeBuilder(context);
    }

    public AWSConfiguration getConfiguration() {
        return configuration;
    }

    /**
     * The real client hands out credentials from its Cognito identity pool here; this stub never
     * contacts that pool.
     */
    public AWSCredentialsProvider getCredentialsProvider() {
        return new StaticCredentialsProvider(new BasicAWSCredentials("PLACEHOLDER_ACCESS_KEY", "PLACEHOLDER_SECRET_KEY"));
    }

    public class InitializeBuilder {

        private final Context context;

        InitializeBuilder(Context context) {
            this.context = context;
        }

        public void execute() {
            configuration = new AWSConfiguration(context);
        }
    }
}
