package com.evrivel.obtelin.UnrealEngine3.components;

/**
 * Java side of the engine's platform interface delegate result: whether the operation succeeded,
 * and the typed data that goes with it. It is handed to the engine's delegates as it is.
 */
public class PlatformInterfaceDelegateResult
{
	/** The platform interface whose delegates are called. */
	public enum PlatformInterfaceType
	{
		E_MicroTransactionBase(0);

		private final int value;
		PlatformInterfaceType(int type) {
			this.value = type;
		}

		public int valueOf() { return value;}
	}

	/** Delegates of the micro-transaction interface. */
	public enum EMicroTransactionDelegate
	{
		MTD_PurchaseQueryComplete(0),
		MTD_PurchaseComplete(1);

		private final int value;
		EMicroTransactionDelegate(int type) {
			this.value = type;
		}

		public int valueOf() { return value;}
	}

	/** Which of the data values are meaningful. */
	public enum EPlatformInterfaceDataType
	{
		PIDT_None(0),
		PIDT_Int(1),
		PIDT_Float(2),
		PIDT_String(3),
		PIDT_Object(4),
		PIDT_Custom(5);

		private final int value;
		EPlatformInterfaceDataType(int type) {
			this.value = type;
		}

		public int valueOf() { return value;}
	}

	/** The data of a result; with PIDT_Custom every value may carry a meaning of the caller's. */
	public static class PlatformInterfaceData
	{
		public int Type = EPlatformInterfaceDataType.PIDT_None.valueOf();
		public int IntValue;
		public int IntValue2;
		public int IntValue3;
		public String StringValue;
		public String StringValue2;
	}

	public boolean Successful;
	public PlatformInterfaceData Data = new PlatformInterfaceData();

	public PlatformInterfaceDelegateResult(boolean successful)
	{
		Successful = successful;
	}
}
