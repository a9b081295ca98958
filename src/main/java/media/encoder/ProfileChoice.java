/*
 * Holds a chosen MediaCodec profile constant with its short name, plus an optional fallback
 * profile and name that VideoEncoder.configure tries as a later attempt. In every choice configure
 * builds, both fallback fields are null together when there is no fallback.
 */
package media.encoder;

import kotlin.jvm.internal.Intrinsics;

public final class ProfileChoice {

    public final int profile;

    public final String profileName;

    /**
     * null means there is no fallback profile.
     */
    public final Integer fallbackProfile;
    public final String fallbackProfileName;

    public ProfileChoice(int profile, String profileName, Integer fallbackProfile, String fallbackProfileName) {
        this.profile = profile;
        this.profileName = profileName;
        this.fallbackProfile = fallbackProfile;
        this.fallbackProfileName = fallbackProfileName;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ProfileChoice)) {
            return false;
        }
        ProfileChoice profileChoice = (ProfileChoice) other;
        if (this.profile != profileChoice.profile) {
            return false;
        }
        // profileName must be non-null here and in hashCode, while the fallback fields may be
        // null.
        if (!this.profileName.equals(profileChoice.profileName)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.fallbackProfile, profileChoice.fallbackProfile)) {
            return false;
        }
        return Intrinsics.areEqual(this.fallbackProfileName, profileChoice.fallbackProfileName);
    }

    public final int hashCode() {
        int hashCode = ((this.fallbackProfile == null ? 0 : this.fallbackProfile.hashCode()) + (Integer.hashCode(this.profile) * 31 + this.profileName.hashCode()) * 31) * 31;
        String name = this.fallbackProfileName;
        return hashCode + (name != null ? name.hashCode() : 0);
    }

    public final String toString() {
        // The fields are printed as a to d in declaration order.
        return "Quad(a=" + this.profile + ", b=" + this.profileName + ", c=" + this.fallbackProfile + ", d=" + this.fallbackProfileName + ")";
    }
}
