/*
 * Holds one cloud account's login, display name, serialized storage token and space allocation.
 * Only the allocation can be replaced after construction.
 */
package cloud;

import com.cloudrail.si.types.SpaceAllocation;

public final class CloudAccount {

    private SpaceAllocation allocation;
    private String login;
    private String name;
    private String token;

    public CloudAccount(SpaceAllocation allocation, String login, String name, String token) {
        this.allocation = allocation;
        this.login = login;
        this.name = name;
        this.token = token;
    }

    public SpaceAllocation getAllocation() {
        return allocation;
    }

    public String getToken() {
        return token;
    }

    public String getLogin() {
        return login;
    }

    public String getName() {
        return name;
    }

    /**
     * Replaces the allocation in place. Login, name and token stay fixed, so map keys built from
     * them remain valid.
     */
    public void setAllocation(SpaceAllocation allocation) {
        this.allocation = allocation;
    }
}
