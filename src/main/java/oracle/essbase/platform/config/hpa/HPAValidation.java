/*
 * Jackson fills this bean from hpa.json in HPAConfig; interval supplies min, max and default, and
 * enabled supplies only its default there.
 */
package oracle.essbase.platform.config.hpa;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class HPAValidation {

	private HPAProperty enabled;
	private HPAProperty interval;

	public HPAProperty getEnabled() {
		return enabled;
	}

	public void setEnabled(HPAProperty enabled) {
		this.enabled = enabled;
	}

	public HPAProperty getInterval() {
		return interval;
	}

	public void setInterval(HPAProperty interval) {
		this.interval = interval;
	}
}
