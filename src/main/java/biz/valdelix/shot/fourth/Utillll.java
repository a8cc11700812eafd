package biz.valdelix.shot.fourth;

public class Utillll {
}
