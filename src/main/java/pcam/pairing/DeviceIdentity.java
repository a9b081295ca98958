/*
 * Immutable description of a device by id, name, manufacturer, model and OS version. equals
 * compares those five fields. hashCode and toString also fold in the fixed platform and
 * app-version strings that toString prints. Because those two strings are the same in every
 * instance, they shift every hash equally and never tell two identities apart.
 */
package pcam.pairing;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;


public final class DeviceIdentity {
    public final String deviceId;
    public final String deviceName;
    public final String manufacturer;
    public final String model;
    public final String osVersion;

    public DeviceIdentity(String deviceId, String deviceName, String manufacturer, String model, String osVersion) {
        // Only deviceId and deviceName are checked here; a null one throws before any field is
        // assigned.
        Intrinsics.checkNotNullParameter(deviceId, "deviceId");
        Intrinsics.checkNotNullParameter(deviceName, "deviceName");
        this.deviceId = deviceId;
        this.deviceName = deviceName;
        this.manufacturer = manufacturer;
        this.model = model;
        this.osVersion = osVersion;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeviceIdentity)) {
            return false;
        }
        DeviceIdentity deviceIdentity = (DeviceIdentity) obj;
        // deviceId and deviceName use Objects.equals, while the last three fields call equals on
        // this instance's values.
        return Objects.equals(this.deviceId, deviceIdentity.deviceId) && Objects.equals(this.deviceName, deviceIdentity.deviceName) && this.manufacturer.equals(deviceIdentity.manufacturer) && this.model.equals(deviceIdentity.model) && this.osVersion.equals(deviceIdentity.osVersion);
    }

    public int hashCode() {
        int idHash = this.deviceId.hashCode() * 31;
        // The running total is multiplied by 31 before each next hash is added, so swapping two
        // field values changes the hash.
        int combined = (((((this.deviceName.hashCode() + idHash) * 31 + "android".hashCode()) * 31 + this.manufacturer.hashCode()) * 31) + this.model.hashCode()) * 31;
        // The version string is added last, after a final multiply by 31.
        return (this.osVersion.hashCode() + combined) * 31 + "1.0.4".hashCode();
    }

    public String toString() {
        return "DeviceIdentity(deviceId=" + this.deviceId + ", deviceName=" + this.deviceName + ", platform=android, manufacturer=" + this.manufacturer + ", model=" + this.model + ", osVersion=" + this.osVersion + ", appVersion=1.0.4)";
    }
}
