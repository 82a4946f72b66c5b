package net.valvolia.policy;

import net.valvolia.Policy;

/**
 * Default implementation of the policy.
 */
public final class DefaultPolicy implements Policy {

}
