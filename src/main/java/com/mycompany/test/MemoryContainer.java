package com.mycompany.test;

/**
    Memory container for testing.
    This few lines makes BIG memory allocation

    <code>
	MemoryContainer mem = new MemoryContainer();

	for(int i=0; i<bigVal; i++) {
	    mem = new MemoryContainer(mem); // allocating memory, saving in local variable
	}

    </code>
 */
public class MemoryContainer
{

    long pad0;
    long pad1;
    long pad2;
    long pad3;
    long pad4;
    long pad5;
    long pad6;
    long pad7;
    long pad8;
    long pad9;
    long pad10;

    MemoryContainer next;

    public MemoryContainer()
    {
	next = null;
    }

    public MemoryContainer(MemoryContainer _next)
    {
	next  = _next;
    }
	

}
