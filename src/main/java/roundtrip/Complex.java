package roundtrip;

/**
 * A simple structure to hold complex numbers.
 */
class Complex {
	
	/**
	 * There are no setters, and every operation returns a new Complex, so an instance never
	 * changes after it is built.
	 */
	private double real;
	private double imag;

    /**
     * The constructor.
     * @param r The real number.
     * @param i The imaginary number.
     */
	Complex(double r , double i){
		real = r;
		imag =i;
	}
        
    /**
     * Gets the real number.
     * @return The real number.
     */
	public double getReal(){
		return real;
	}

    /**
     * Gets the imaginary number.
     * @return The imaginary number.
     */
	public double getImag(){
		return imag;
	}

    /**
     * Adds another complex number to the current number.
     * @param a Complex number to add to current one
     * @return Complex number (real + a.getReal, imag + a.getImag).
     */
	public Complex add(Complex a){
		double aR = (real+a.getReal());
		double aI = (imag+a.getImag());
		return new Complex(aR,aI);
	}	
        
    /**
     * Multiplies a complex number with the current number.
     * @param m Complex number to multiply with current one
     * @return Complex number with real number:
     * real*m.getReal - imag*m.getImag and imaginary number:
     * real*m.getImag + imag*m.getReal
     */
	public Complex multiply(Complex m){
		// Example: (1+2i)(3+4i) = (3-8) + (4+6)i = -5+10i.
		double mR = real*m.getReal() - imag*m.getImag();
		double mI = real*m.getImag() + imag*m.getReal();
		return new Complex(mR,mI);
	}
	
    /**
     * The complex conjugate of the current number.
     * @return Number with the same real part as the original,
     * but with negative imaginary part.
     */
	public Complex conjugate(){
		return new Complex(real,-imag);
	}
	
    /**
     * The length of the given number, as a two-vector.
     * @param x Complex number.
     * @return double absolute value of the complex number,
     * sqrt(x.getReal()*x.getReal() + x.getImag()*x.getImag()).
     */
	public double abs(Complex x){
		// This uses only the argument and ignores this instance's own value. Example: 3+4i gives
		// 5.
		return Math.sqrt(x.getReal()*x.getReal()+x.getImag()*x.getImag());
	}				
	
    /**
     * Divides both parts of the current number by an integer.
     * @param d The divisor.
     * @return The quotient.
     */
    public Complex scalarDivide(int d) {
    	// The int divisor is promoted to double, so dividing by 0 gives infinities or NaN rather
    	// than an exception.
    	return new Complex(real / d,imag / d);
    }

	public String toString(){
		// A negative imaginary part prints as, for example, "1.0+i*-2.0".
		return real+"+i*"+imag;
	}
			
}
