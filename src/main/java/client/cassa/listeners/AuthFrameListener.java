package client.cassa.listeners;

import client.component.auth.AuthZone;

import org.jetbrains.annotations.NotNull;

import server.protocol2.common.LoginUser;

public interface AuthFrameListener {
    /**
     * Login succeeded and the interface (Env.cassaUser) is chosen.
     */
    void authComplete(@NotNull AuthZone zone, @NotNull LoginUser user);
}
