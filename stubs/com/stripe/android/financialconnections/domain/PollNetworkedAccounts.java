// Stand-in for Stripe's PollNetworkedAccounts use case, which no served financial-connections
// version ships. It holds what PollNetworkedAccounts_Factory hands it. Written in Java because
// FinancialConnectionsAccountsRepository is Kotlin-internal.
package com.stripe.android.financialconnections.domain;

import com.stripe.android.financialconnections.FinancialConnectionsSheet;
import com.stripe.android.financialconnections.repository.FinancialConnectionsAccountsRepository;

public final class PollNetworkedAccounts {
  public final FinancialConnectionsAccountsRepository repository;
  public final FinancialConnectionsSheet.Configuration configuration;

  public PollNetworkedAccounts(
      FinancialConnectionsAccountsRepository repository,
      FinancialConnectionsSheet.Configuration configuration) {
    this.repository = repository;
    this.configuration = configuration;
  }
}
