package unique.packagename.features.recharge;

/**
 * One auto-charge amount offered by the online shop.
 */
public class RechargeAmount {
	private final Double mAmount;
	private final String mDescription;

	public RechargeAmount(Double amount, String description) {
		mAmount = amount;
		mDescription = description;
	}

	public Double getAmount() {
		return mAmount;
	}

	public String getDescription() {
		return mDescription;
	}
}
