/* Stand-in for NeoForge (not the real class): only what the cape mod calls and the host needs. */
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
