/*
 * Builds PollNetworkedAccounts objects for Dagger. It takes a repository and a sheet configuration
 * from two injected providers each time get is called. The static create and newInstance methods
 * let generated component code build either the factory or the use case directly.
 */
package com.stripe.android.financialconnections.domain;

import com.stripe.android.financialconnections.FinancialConnectionsSheet;
import com.stripe.android.financialconnections.repository.FinancialConnectionsAccountsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class PollNetworkedAccounts_Factory implements Factory<PollNetworkedAccounts> {
  private final Provider<FinancialConnectionsAccountsRepository> repositoryProvider;

  private final Provider<FinancialConnectionsSheet.Configuration> configurationProvider;

  public PollNetworkedAccounts_Factory(
      Provider<FinancialConnectionsAccountsRepository> repositoryProvider,
      Provider<FinancialConnectionsSheet.Configuration> configurationProvider) {
    this.repositoryProvider = repositoryProvider;
    this.configurationProvider = configurationProvider;
  }

  @Override
  public PollNetworkedAccounts get() {
    // Both providers are queried on every call, so each get makes a new PollNetworkedAccounts.
    return newInstance(repositoryProvider.get(), configurationProvider.get());
  }

  // Only stores the providers; nothing is resolved until get runs.
  public static PollNetworkedAccounts_Factory create(
      Provider<FinancialConnectionsAccountsRepository> repositoryProvider,
      Provider<FinancialConnectionsSheet.Configuration> configurationProvider) {
    return new PollNetworkedAccounts_Factory(repositoryProvider, configurationProvider);
  }

  // Takes dependencies that are already resolved, so callers can skip the providers.
  public static PollNetworkedAccounts newInstance(
      FinancialConnectionsAccountsRepository repository,
      FinancialConnectionsSheet.Configuration configuration) {
    return new PollNetworkedAccounts(repository, configuration);
  }
}
