/*
 * Maps each sound-effect constant to a literal asset name that its own getName returns. Most names
 * are lower or camel-case forms of the constant, such as THROWBOX giving throwBox, but they are
 * written out by hand rather than derived. Renaming a constant therefore keeps its old asset name,
 * and each new constant must supply its own string.
 */
package miroTo;

public enum SOUNDS{
	/**
	 * TURNSTART and TURNSTARTENEMY share a prefix but point to separate assets.
	 */
	TURNSTART { public String getName() { return "turnstart";}},
	TURNSTARTENEMY{ public String getName() { return "turnstartEnemy";}},
	CANCEL{ public String getName() { return "cancel";}},
	CUR{ public String getName() { return "cur";}},
	DECIDE{ public String getName() { return "decide";}},
	PRESS { public String getName() { return "press";}},
	BUY { public String getName() { return "buy";}},
	CHOOSE { public String getName() { return "choose";}},
	HINA { public String getName() { return "hina";}},
	THROWBOX { public String getName() { return "throwBox";}},
	THROWBALL { public String getName() { return "throwBall";}},
	SPEAR { public String getName() { return "spear";}},
	BOMB { public String getName() { return "bomb";}},
	MUISHIKI { public String getName() { return "muishiki";}},
	MIST { public String getName() { return "mist";}},
	OPT { public String getName() { return "opt";}},
	THROWHEAVY { public String getName() { return "throwHeavy";}},
	BALLOON { public String getName() { return "balloon";}},
	KOISHIATTACK { public String getName() { return "koishiAttack";}},
	HIT { public String getName() { return "hit";}},
	FALL { public String getName() { return "fall";}},
	SUCCESS { public String getName() { return "success";}},
	FAIL { public String getName() { return "fail";}},
	TIMEUP { public String getName() { return "timeup";}},
	OTAKARA { public String getName() { return "otakara";}};
	/**
	 * Abstract, so every constant must override it, and the enum does not compile if one is
	 * missing.
	 */
	public abstract String getName();
}
