/*
 * Checks PollNetworkedAccounts_Factory. get builds a new PollNetworkedAccounts on each call from
 * whatever its two providers return at that moment. newInstance builds one straight from the
 * values it is given.
 */
package com.stripe.android.financialconnections.domain;

import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import com.stripe.android.financialconnections.FinancialConnectionsSheet;
import com.stripe.android.financialconnections.repository.FinancialConnectionsAccountsRepository;
import java.lang.reflect.Proxy;
import org.junit.Test;

public class PollNetworkedAccountsFactoryTest {
    /**
     * A dynamic proxy that answers every call with null; the tests only compare this repository's
     * identity.
     */
    private final FinancialConnectionsAccountsRepository repository =
        (FinancialConnectionsAccountsRepository) Proxy.newProxyInstance(
            getClass().getClassLoader(),
            new Class<?>[] {FinancialConnectionsAccountsRepository.class},
            (proxy, method, args) -> null);
    /**
     * The field is not final because the provider lambda reads it on each call, and the first test
     * swaps it between get calls.
     */
    private FinancialConnectionsSheet.Configuration configuration = configuration("secret_1");

    private static FinancialConnectionsSheet.Configuration configuration(String secret) {
        return new FinancialConnectionsSheet.Configuration(secret, "pk_test_1", null);
    }

    @Test
    public void getBuildsFromTheProvidersCurrentValuesEachCall() {
        PollNetworkedAccounts_Factory factory =
            PollNetworkedAccounts_Factory.create(() -> repository, () -> configuration);
        PollNetworkedAccounts first = factory.get();
        configuration = configuration("secret_2");
        PollNetworkedAccounts second = factory.get();

        assertNotSame(first, second);
        assertSame(repository, second.repository);
        assertSame(configuration, second.configuration);
        // first kept the secret_1 configuration that was current at the first get.
        assertNotSame(configuration, first.configuration);
    }

    @Test
    public void newInstanceBuildsFromReadyValues() {
        PollNetworkedAccounts built = PollNetworkedAccounts_Factory.newInstance(repository, configuration);
        assertSame(repository, built.repository);
        assertSame(configuration, built.configuration);
    }
}
